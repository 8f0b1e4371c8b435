/*
 * Lists photo albums in a vertical RecyclerView with pull-to-refresh. onActivityCreated reads the
 * theme, strings, app code and package name from App. It then either replays albums cached in
 * App.newsStorage through onResult, or starts an AlbumListLoadTask that reports back to onResult
 * through ResultCallback. onResult caches the list, switches between the RecyclerView and the
 * empty-text view, and creates the adapter once, later only swapping its data. onRefresh starts a
 * new load when online, and onDestroy cancels any pending task and the adapter's loading.
 */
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

    /**
     * Most recently started load, kept so onDestroy can cancel it; each refresh replaces it.
     */
    private AsyncLoaders.AlbumListLoadTask loadTask;
    private String packageName;
    private String appTitle;

    private SwipeRefreshLayout refreshLayout;
    private NestedSettings strings;
    private ThemeColors theme;
    /**
     * Stays -1 when neither init nor saved state supplied a position; onActivityCreated then shows
     * and loads nothing.
     */
    private int position = -1;
    private String appCode;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Stops the spinner before the task is cancelled, since a cancelled task may not
            // report back.
            refreshLayout.setRefreshing(false);
            loadTask.cancel(true);
            loadTask = null;
        }
        if (adapter != null) {
            // Lets the adapter cancel its own loading work as well.
            adapter.cancelLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.m_general_recycle_layout_refresh_with_text, container,
                false);

        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(AlbumListFragment.this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.newsRecycleView);
        emptyText = (TextView) rootView.findViewById(R.id.textView1);
        // Both views start hidden; onResult decides which of the two becomes visible.
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Triggered by user. Refresh the list and invoke the onResult.
     */
    @Override
    public void onRefresh() {

        // When offline, a pull only stops the spinner and keeps whatever list is shown.
        if (AppUtils.isOnline(getActivity())) {
            loadTask = new AsyncLoaders.AlbumListLoadTask(refreshLayout, appCode, packageName,
                    AppUtils.getAndroidId(getActivity()),
                    AlbumListFragment.this);

            loadTask.execute();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only position and appTitle keep these values, because onActivityCreated overwrites theme,
     * strings, appCode and packageName from App.
     */
    public void init(final int position, ThemeColors theme, NestedSettings strings, String appCode, String packageName, String appTitle) {
        this.position = position;
        this.theme = theme;
        this.strings = strings;
        this.appCode = appCode;
        this.packageName = packageName;
        this.appTitle = appTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefs are needed by onResult for the adapter's language, and onCreate runs before
        // onActivityCreated can replay cached albums.
        prefs = getActivity().getSharedPreferences(getString(R.string.KEY), 0);
    }

    private SharedPreferences prefs;



    /**
     * Callback function when the API returns by refreshing the items.
     */
    @Override
    public void onResult(final Object result) {
        try {
            // A result that is not a MediaList throws here and lands in the catch below.
            final MediaList apiResult = (MediaList) result;
            if(App.initNewsStorage()&&apiResult != null) {
                AppUtils.trackEvent("result","NOT null");
                // The list is cached even when empty, so a later onActivityCreated replays it
                // without going to the network.
                App.newsStorage.albums = apiResult;
                if (apiResult.size() != 0) {
                    AppUtils.trackEvent("result","not zero");
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result; after that, refreshes
                    // only replace its albums and notify.
                    if (adapter != null) {
                        AppUtils.trackEvent("result","mAlbumListAdapter not null");
                        adapter.setAlbums(apiResult);
                        adapter.notifyDataSetChanged();

                    } else {
                        AppUtils.trackEvent("result","mAlbumListAdapter null");
                        adapter = new AlbumListAdapter(getActivity(), this, appCode, packageName, apiResult, theme, strings, AppUtils.getLanguage(prefs));
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // A non-null but empty list shows the empty text instead of the list.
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
            // Any failure is only printed, so both views keep their previous visibility.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager is set before any onResult call, so an adapter attached there can lay
        // out at once.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            // A saved position replaces the one given to init.
            position = savedInstanceState.getInt("mPos");
        }

        theme = App.themeConfig;
        strings = App.sessionStore;
        appCode = App.serverHost;
        packageName = App.appVersionName;

        if (position != -1) {

            refreshLayout.setColorSchemeColors(theme.getColor("Header"));

            // Cached albums take precedence over the network; a load runs only when there is no
            // cache.
            if(App.initNewsStorage()&&App.newsStorage.albums != null) {
                onResult(App.newsStorage.albums);
            } else if (AppUtils.isOnline(getActivity())) {
			/* Start an async loading task */
                loadTask = new AsyncLoaders.AlbumListLoadTask(refreshLayout,
                        appCode, packageName,
                        AppUtils.getAndroidId(getActivity()),
                        AlbumListFragment.this);


                loadTask.execute();
            } else {
                // Offline with no cache shows a dialog, and both the list and the empty text stay
                // hidden.
                AppUtils.showNoNetworkDialog(getActivity());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Read back in onActivityCreated so the position check passes after recreation.
        state.putInt("mPos", position);
    }


}
