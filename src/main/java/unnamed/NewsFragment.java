/*
 * Shows a pull-to-refresh vertical list of news coupons, or placeholder text when the feed is
 * empty. onCreate loads the preferences, and onCreateView inflates the views with both the list
 * and the text hidden. onActivityCreated copies server, app and theme settings from App statics,
 * restores position and title, and then either starts a NewsFeedTask or shows cached news and
 * reloads. Every task reports back through onResult, which caches the list in App.newsStorage and
 * creates or updates the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

public class NewsFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback, Loadable {
    private String logTag = getClass().getSimpleName();

    private SharedPreferences preferences;

    /**
     * -1 means no position has been assigned. Every load path does nothing while it stays -1.
     */
    private int position = -1;

    private RecyclerView recyclerView;
    private NewsGridAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * onRefresh, loadNews and onActivityCreated all write this field. Each new load replaces the
     * reference, so onDestroy can cancel only the most recent task.
     */
    private NewsFeedTask loadTask;

    private String baseUrl;
    private String appId;
    private ThemeColors theme;
    private NestedSettings styles;
    private String fragmentTitle;

    private TextView emptyText;
    private View rootView;

    public NewsFragment() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop a running refresh
        if(loadTask != null){

            // Clears the spinner first, because a cancelled task may never get to clear it.
            refreshLayout.setRefreshing(false);
            loadTask.cancel(true);
            loadTask = null;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.m_general_recycle_layout_refresh_with_text, null);
        refreshLayout = rootView.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.newsRecycleView);

        recyclerView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        emptyText = rootView.findViewById(R.id.textView1);
        // Both views stay hidden until onResult decides whether to show the list or the
        // placeholder.
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        return rootView;
    }


    @Override
    public void onRefresh() {

        if (AppUtils.isOnline(getActivity())) {

            // If any of these is missing, nothing loads even though the device is online.
            if (position != -1 && theme != null && styles != null &&  baseUrl!=null && appId != null) {

                // The image height is 45% of the stored screen height, for example 1280 * 0.45 =
                // 576, with 720 as the default width. This call passes refreshLayout and no extra
                // callback, unlike loadNews.
                loadTask = new NewsFeedTask(getActivity(), this, refreshLayout, baseUrl, appId, theme, styles, fragmentTitle, AppUtils.getLanguage(preferences), (int) ((double) preferences.getInt("screenHeight", 1280) * 0.45), preferences.getInt("screenWidth", 720), AppUtils.getAndroidId(getActivity()), this, null);
                loadTask.execute();
            }
        } else {

            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A new instance must get this call before onActivityCreated. Otherwise position stays -1 and
     * no load starts.
     */
    public void setPositionAndTitle(int value, String title) {
        position = value;
        fragmentTitle = title;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Every load path reads language and screen size from these preferences. onCreate runs
        // before onCreateView and onActivityCreated, so they are ready there.
        preferences = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public void loadNews(ResultCallback callback) {
        if (AppUtils.isOnline(getActivity())) {

            if (position != -1 && theme != null && styles != null &&  baseUrl!=null && appId != null) {

                // This path passes no refresh layout and forwards the caller's callback as the
                // last argument.
                loadTask = new NewsFeedTask(getActivity(),  this, null, baseUrl, appId, theme, styles, fragmentTitle, AppUtils.getLanguage(preferences), (int) ((double) preferences.getInt("screenHeight", 1280) * 0.45), preferences.getInt("screenWidth", 720), AppUtils.getAndroidId(getActivity()), this, callback);
                loadTask.execute();
            }
        }
    }

    @Override
    public void onResult(Object result) {

        try {

            CouponList couponList =  (CouponList) result;

            // If news storage cannot be initialised, the result is dropped and nothing is cached
            // or shown.
            if (!App.initNewsStorage()) {
                return;
            }

            if (couponList == null) {
                return;
            }

            // When an adapter already exists and the cached list equals the new one, the views are
            // left as they are. This relies on CouponList.equals.
            if (recyclerView.getAdapter() != null && App.newsStorage.getNewsObject() != null && App.newsStorage.getNewsObject().equals(couponList)) {
                return;
            }

            // The list is cached before it is displayed, so a recreated fragment can show it at
            // once in onActivityCreated.
            App.newsStorage.setNewsObject(couponList);

            // The first result creates the adapter and logs a "getNews" event. Later results reuse
            // the same adapter.
            if (recyclerView.getAdapter() == null) {

                AppUtils.trackEvent("getNews", "OK");

                // A list with zero entries shows the placeholder text instead of the list.
                if (couponList.getCount() == 0) {
                    emptyText.setText("Preparing Content... \n資料內容準備中...");
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                } else {
                    if (getActivity() != null) {
                        // The hosting activity is cast to NavigationListener, so it must implement
                        // that interface.
                        adapter = new NewsGridAdapter(getActivity(), (NavigationListener) getActivity(), this,baseUrl, appId, couponList, theme, styles, fragmentTitle, AppUtils.getLanguage(preferences), (int) ((double) preferences.getInt("screenHeight", 1280) * 0.45), preferences.getInt("screenWidth", 720));
                    }
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    recyclerView.setAdapter(adapter);
                }

            } else {

                if (couponList.getCount() == 0) {
                    emptyText.setText("Preparing Content... \n資料內容準備中...");
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                } else {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The new list goes into the existing adapter rather than into a new one.
                    adapter.setCoupons(couponList);
                    adapter.notifyDataSetChanged();
                }
            }

            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            if (getActivity() == null) {
                return;
            }
            // These values are read again each time the activity is created, so later changes to
            // the App statics are picked up.
            theme = App.themeConfig;
            styles = App.sessionStore;

            baseUrl = App.serverHost;
            appId = App.appVersionName;

            // Values restored from the bundle replace any position and title set earlier through
            // setPositionAndTitle.
            if (bundle != null) {

                AppUtils.trackEvent(logTag, "onActivityCreated______STATE RECOVER");
                position = bundle.getInt("mPos");
                fragmentTitle = bundle.getString("fragmentTitle");
            }

            if (position == -1 || theme == null || styles == null ||  baseUrl == null || appId == null) {

                return;
            }

            AppUtils.trackEvent(logTag, "onActivityCreated______STATE NEW CREATE");

            refreshLayout.setColorSchemeColors(theme.getColor("Header"));

            // With no cached news, onRefresh fetches them. Otherwise the else branch shows the
            // cache and then reloads it. If storage fails to initialise, the else branch runs too:
            // onResult returns early, but the reload still starts.
            if (App.initNewsStorage() && App.newsStorage.getNewsObject() == null) {

                onRefresh();

            } else {

                // show the cached news, then reload them
                onResult(App.newsStorage.getNewsObject());
                if (position == -1 || theme == null || styles == null ||  baseUrl == null || appId == null) {

                    return;
                }

                loadTask = new NewsFeedTask(getActivity(), this, refreshLayout, baseUrl, appId, theme, styles, fragmentTitle, AppUtils.getLanguage(preferences), (int) ((double) preferences.getInt("screenHeight", 1280) * 0.45), preferences.getInt("screenWidth", 720), AppUtils.getAndroidId(getActivity()), this, null);
                loadTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onActivityCreated reads these keys back when the fragment is recreated.
        outState.putInt("mPos", position);
        outState.putString("fragmentTitle", fragmentTitle);
    }

}
