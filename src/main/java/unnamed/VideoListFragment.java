/*
 * Shows one playlist of a configured store as a pull-to-refresh video list. The host sets a
 * content key and a position. onActivityCreated resolves the playlist id from App.adConfig for the
 * current language and position, looks up its channel id, builds the action URL, and either
 * replays the list cached in App.newsStorage for that channel or loads it with
 * YoutubeVideoLoadTask. Results come back through onResult, which caches and shows them, and the
 * position and content key survive recreation through the saved state.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

public class VideoListFragment extends TrackedFragment implements
        SwipeRefreshLayout.OnRefreshListener, ResultCallback {

    private View rootView;
    /**
     * While this is -1, onResult creates no adapter.
     */
    private int position = -1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String baseUrl;
    private StoreInfoMap configData;
    private String contentKey;
    private String logTag = this.getClass().getSimpleName();
    private String appId;
    private VideoListAdapter adapter;
    private String actionUrl;
    private YoutubeVideoList cachedResult;
    private YoutubeVideoLoadTask loadTask;
    private ThemeColors theme;
    private String channelId;

    public VideoListFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the inflated view reference once the fragment stops.
        if(this.rootView != null) {
            this.rootView = null;
        }
        // Cancels a load still running so it is not left going after stop.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(
                R.layout.m_general_recycle_with_refresh_view, container, false);
        this.recyclerView = (RecyclerView) this.rootView
                .findViewById(R.id.recycler_view);
        this.recyclerView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.mPullRefreshView);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        return this.rootView;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isOnline(getActivity())) {
            // This fragment is the callback, so the list arrives in onResult; it is also called
            // directly from onActivityCreated for the first load.
            this.loadTask = new YoutubeVideoLoadTask(getActivity(), this.actionUrl, this.channelId, this.swipeRefreshLayout, this.baseUrl, this.appId, this);
            this.loadTask.execute();
        } else {
            // Offline, the spinner the swipe gesture turned on is switched off at once.
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onResult(Object result) {
        try {
            // A wrong type makes the cast throw, which the catch prints; a null result is skipped
            // by the check below.
            this.cachedResult = (YoutubeVideoList) result;
            if (App.initNewsStorage() && this.cachedResult != null) {
                // Every result is cached in App.newsStorage, where onActivityCreated later looks
                // for it by channel id.
                App.newsStorage.addArticle(this.cachedResult);

                // An attached adapter only gets its items swapped; a new one is built only once a
                // position is set.
                if (this.recyclerView.getAdapter() != null) {
                    this.adapter.setItems(this.cachedResult);
                    this.adapter.notifyDataSetChanged();
                } else if (this.position != -1) {
                    this.adapter = new VideoListAdapter(
                            getActivity(),
                            this.cachedResult,
                            this.theme,
                            this.getClass().getSimpleName(),
                            this.theme

                    );
                    this.recyclerView.setAdapter(this.adapter);
                    AppUtils.trackEvent(this.logTag, "mRecyclerView.setAdapter(mVideoListAdapter);");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.trackEvent(this.logTag, "onActivityCreated");

        try {
            // Restores the keys written by onSaveInstanceState before they are used in the lookups
            // below.
            if (savedInstanceState != null) {
                this.position = savedInstanceState.getInt("position");
                this.contentKey = savedInstanceState.getString("getcontent");
            }

            this.theme = App.themeConfig;
            this.configData = App.adConfig;
            this.baseUrl = App.serverHost;
            this.appId = App.appVersionName;
            SharedPreferences preferences = this.getActivity().getSharedPreferences(
                    this.getActivity().getString(R.string.KEY), 0
            );
            // The category list for the current language is indexed by position to get the
            // playlist id, and the store's playlist map gives its channel id; actionUrl is the two
            // joined, so channel "C" and playlist "P" give "CP".
            String playlistId = ((StoreInfoMap.PlaylistEntry) configData.getStore(this.contentKey)
                    .getCategory(AppUtils.getLanguage(preferences))
                    .get(this.position)
                    ).getId();

            this.channelId = (String) this.configData.getStore(this.contentKey).getPlaylist().get(playlistId);
            this.actionUrl = this.channelId + playlistId;
            // The refresh spinner takes the theme's "Header" colour.
            this.swipeRefreshLayout.setColorSchemeColors(this.theme.getColor("Header"));

            // A cached list for this channel avoids the network; otherwise onRefresh loads it, or
            // just stops the spinner when offline.
            if (App.initNewsStorage() && App.newsStorage.getArticle(this.channelId) != null) {
                this.onResult(App.newsStorage.getArticle(this.channelId));

            } else {
                onRefresh();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onActivityCreated.
        outState.putInt("position", this.position);
        outState.putString("getcontent", this.contentKey);
    }

}
