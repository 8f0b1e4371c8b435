/*
 * Shows a pull-to-refresh list of videos that a background VideoListLoadTask fetches, drawn by a
 * VideoListAdapter. The host supplies the endpoint, theme and title through configure() and the
 * page index through setPosition() before the fragment is shown. onActivityCreated uses the
 * App-wide values when no theme was configured, then starts the first load. onCreateView must run
 * before onActivityCreated because both branches there use the refresh view. Each result arrives
 * in onResult, which also keeps it in App.newsStorage.current so a recreated fragment can redraw
 * without a network call.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

public class GeneralListFragment extends TrackedFragment implements
        SwipeRefreshLayout.OnRefreshListener, ResultCallback {

    private String mFragmentTitle;
    /**
     * Stays -1 until setPosition or a restored state sets it, and is handed to the load task as it
     * stands.
     */
    private int mPos = -1;
    private String apiUrlBase, appId;
    private RecyclerView mRecyclerView;
    private View mRootView;
    private String logTag = this.getClass().getSimpleName();
    private VideoListAdapter mVideoListAdapter;
    private SwipeRefreshLayout mPullRefreshView;
    /**
     * Latest list received, also kept in App.newsStorage.current for the restore path.
     */
    private YoutubeVideoList result;
    private String actionjsonurl;
    /**
     * Most recent load task, kept so onStop can cancel it.
     */
    private AsyncLoaders.VideoListLoadTask mVideoTask;
    private ThemeColors themeConfig;

    public GeneralListFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Turns the spinner off and cancels the pending load when the fragment stops, then drops
        // the reference.
        if (mVideoTask != null) {
            mPullRefreshView.setRefreshing(false);
            mVideoTask.cancel(true);
            mVideoTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.m_general_recycle_with_refresh_view, container, false);
        mRecyclerView = (RecyclerView) mRootView
                .findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mPullRefreshView = (SwipeRefreshLayout) mRootView.findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnRefreshListener(this);
        return mRootView;
    }

    @Override
    public void onRefresh() {
        // When offline no task starts, so the spinner that the swipe gesture turned on is switched
        // off at once.
        if (AppUtils.isOnline(getActivity())) {
            // This fragment is passed as the callback, so the loaded list comes back through
            // onResult.
            mVideoTask = new AsyncLoaders.VideoListLoadTask(getActivity(), mPos,
                    mPullRefreshView, actionjsonurl, apiUrlBase, appId, this);
            mVideoTask.execute();
        } else {
            mPullRefreshView.setRefreshing(false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResult(Object result) {
        try {
            // Any other type makes the cast throw, and the outer catch handles that; a null result
            // passes the cast and is skipped below.
            this.result = (YoutubeVideoList) result;

            // Storage is used only when App.initNewsStorage() returns true; storing here lets
            // onActivityCreated reuse the list after recreation.
            if (App.initNewsStorage() && this.result != null) {
                App.newsStorage.current = this.result;
                // The first result creates and attaches the adapter; later results reuse it and
                // only swap its items.
                if (this.mVideoListAdapter != null) {
                    this.mVideoListAdapter.setItems(this.result);
                    this.mVideoListAdapter.notifyDataSetChanged();
                } else {
                    try {
                        this.mVideoListAdapter = new VideoListAdapter(getActivity(), this.result, themeConfig, this.getClass().getSimpleName(), themeConfig);
                        this.mRecyclerView.setAdapter(this.mVideoListAdapter);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void configure(String actionjsonurl, ThemeColors theme, String fragmentTitle, String apiUrlBase, String appId) {
        this.actionjsonurl = actionjsonurl;
        this.themeConfig = theme;
        this.mFragmentTitle = fragmentTitle;
        this.apiUrlBase = apiUrlBase;
        this.appId = appId;
    }

    public void setPosition(int position) {
        this.mPos = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.themeConfig == null) { // configure() not called (a page the system restored): the app's own settings
            this.apiUrlBase = App.serverHost;
            this.appId = App.appVersionName;
            this.themeConfig = App.themeConfig;
        }

        // On a restored instance the saved keys are read back. A cached list is preferred over a
        // reload, and the network dialog appears only when there is no cached list and the device
        // is offline.
        if (savedInstanceState != null) {
            this.mPos = savedInstanceState.getInt("mPos");
            this.actionjsonurl = savedInstanceState.getString("actionjsonurl_temp");
            this.mFragmentTitle = savedInstanceState.getString("fragmentTitle");
            // themeConfig is non-null here, set either by configure() or by the fallback above.
            this.mPullRefreshView.setColorSchemeColors(this.themeConfig.getColor("Header"));
            if (App.initNewsStorage() && App.newsStorage.current != null) {
                this.onResult(App.newsStorage.current);
                return;
            } else {
                if (AppUtils.isOnline(getActivity())) {
                    this.mVideoTask = new AsyncLoaders.VideoListLoadTask(
                            getActivity(),
                            this.mPos,
                            this.mPullRefreshView,
                            this.actionjsonurl,
                            this.apiUrlBase,
                            this.appId,
                            this

                    );
                    this.mVideoTask.execute();
                    return;
                }
            }

            // Reached only with no cached list and no network, because both other branches return.
            AppUtils.showNoNetworkDialog(getActivity());
        } else {
            if (AppUtils.isOnline(getActivity())) {
                this.mPullRefreshView.setColorSchemeColors(this.themeConfig.getColor("Header"));
                this.mVideoTask = new AsyncLoaders.VideoListLoadTask(
                        getActivity(),
                        this.mPos,
                        this.mPullRefreshView,
                        this.actionjsonurl,
                        this.apiUrlBase,
                        this.appId,
                        this

                );
                this.mVideoTask.execute();
            } else {
                AppUtils.showNoNetworkDialog(getActivity());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onActivityCreated.
        outState.putInt("mPos", this.mPos);
        outState.putString("actionjsonurl_temp", this.actionjsonurl);
        outState.putString("fragmentTitle", this.mFragmentTitle);
    }
}
