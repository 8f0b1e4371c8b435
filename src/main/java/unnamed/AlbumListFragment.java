package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

/**
 * Fragment that shows photo album.
 */

public class AlbumListFragment extends TrackedFragment implements
        SwipeRefreshLayout.OnRefreshListener, ResultCallback {

    private RecyclerView recyclerView;
    private ListView listView = null;

    private TextView emptyText;
    private AlbumListAdapter adapter;
    private String tag = getClass().getSimpleName();

    private AsyncLoaders.AlbumListLoadTask loadTask;
    private String packageName;
    private String appTitle;

    private SwipeRefreshLayout refreshLayout;
    private NestedSettings strings;
    private ThemeColors theme;
    private int position = -1;
    private String appCode;

    @Override
    public void I() {
        super.I();
        if (loadTask != null) {
            refreshLayout.setRefreshing(false);
            loadTask.cancel(true);
            loadTask = null;
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.m_general_recycle_layout_refresh_with_text, container,
                false);

        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(AlbumListFragment.this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.newsRecycleView);
        emptyText = (TextView) rootView.findViewById(R.id.textView1);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Triggered by user. Refresh the list and invoke the onResult.
     */
    @Override
    public void onRefresh() {

        if (AppUtils.isOnline(r())) {
            loadTask = new AsyncLoaders.AlbumListLoadTask(refreshLayout, appCode, packageName,
                    AppUtils.getAndroidId(r()),
                    AlbumListFragment.this);

            loadTask.execute();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void init(final int position, ThemeColors theme, NestedSettings strings, String appCode, String packageName, String appTitle) {
        this.position = position;
        this.theme = theme;
        this.strings = strings;
        this.appCode = appCode;
        this.packageName = packageName;
        this.appTitle = appTitle;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        prefs = r().getSharedPreferences(a(R.string.KEY), 0);
    }

    private SharedPreferences prefs;



    /**
     * Callback function when the API returns by refreshing the items.
     */
    @Override
    public void onResult(final Object result) {
        try {
            final MediaList apiResult = (MediaList) result;
            if(App.initApiClient()&&apiResult != null) {
                AppUtils.trackEvent("result","NOT null");
                App.apiClient.mediaList = apiResult;
                if (apiResult.size() != 0) {
                    AppUtils.trackEvent("result","not zero");
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        AppUtils.trackEvent("result","mAlbumListAdapter not null");
                        adapter.setItems(apiResult);
                        adapter.I_();

                    } else {
                        AppUtils.trackEvent("result","mAlbumListAdapter null");
                        adapter = new AlbumListAdapter(r(), this, appCode, packageName, apiResult, theme, strings, AppUtils.getLanguage(prefs));
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                AppUtils.trackEvent("result","null");
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(r());
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
        }

        theme = App.themeConfig;
        strings = App.sessionStore;
        appCode = App.serverHost;
        packageName = App.appVersionName;

        if (position != -1) {

            refreshLayout.setColorSchemeColors(theme.getColor("Header"));

            if(App.initApiClient()&&App.apiClient.mediaList != null) {
                onResult(App.apiClient.mediaList);
            } else if (AppUtils.isOnline(r())) {
			/* Start an async loading task */
                loadTask = new AsyncLoaders.AlbumListLoadTask(refreshLayout,
                        appCode, packageName,
                        AppUtils.getAndroidId(r()),
                        AlbumListFragment.this);


                loadTask.execute();
            } else {
                AppUtils.showNoNetworkDialog(r());
            }
        }
    }

    @Override
    public void e(Bundle state) {
        super.e(state);
        state.putInt("mPos", position);
    }


}
