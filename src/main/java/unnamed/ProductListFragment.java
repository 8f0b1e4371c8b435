/*
 * Shows one category's products in a RecyclerView that can switch between a feed, a two-column
 * grid and a list, each backed by its own ProductListAdapter. setPosition, setFragmentTitle and
 * setContent must run before the fragment is attached, or their values come back from saved state.
 * onActivityCreated then reads shared settings from App, tints and wires the three toggle buttons,
 * and either reuses the cached App.newsStorage.feed or starts a ProductDataTask. Every result,
 * cached or fetched, passes through onResult, which stores it in App.newsStorage, filters it by
 * category id, and either creates the adapters or refreshes all three. Pull-to-refresh runs the
 * fetch again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

import java.util.ArrayList;

public class ProductListFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private String content;
    private ImageView feedButton;
    private ImageView gridButton;
    private ImageView listButton;
    private ProductData productData;
    private String navigationName;
    private String categoryName;
    /**
     * A value of -1 means no category index was set; it decides both whether saved state is
     * restored and whether setup runs at all.
     */
    private int position = -1;
    private ArrayList<ProductData.Product> products;
    private StoreInfoMap.StoreInfo navigationSection;
    private ThemeColors themeColors;
    private NestedSettings labels;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * The three adapters are null until the first result arrives. They share one product list when
     * created, and after a refresh each holds the result of its own filterByCategoryId call.
     */
    private ProductListAdapter feedAdapter;
    private ProductListAdapter listAdapter;
    private ProductListAdapter gridAdapter;
    private ProductDataTask loadTask;

    private SharedPreferences preferences;
    private Bitmap gridBitmap;
    private Bitmap feedBitmap;
    private Bitmap listButtonBitmap;
    private String appId;
    private String apiUrl;
    private String fragmentTitle;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.product_grid_list, null);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.my_toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        feedButton = (ImageView) rootView.findViewById(R.id.feedview);
        gridButton = (ImageView) rootView.findViewById(R.id.gridview);
        listButton = (ImageView) rootView.findViewById(R.id.listview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Two columns, matching grid cells that ProductListAdapter sizes to half the screen width.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    /**
     * When online, starts a task that reports back through onResult, since this fragment is its
     * callback; when offline, stops the refresh spinner at once because no task will run.
     */
    @Override public void onRefresh() {
        if (AppUtils.isOnline((Context) getActivity())) {
            loadTask = new ProductDataTask(apiUrl, appId, fragmentTitle, AppUtils.getLanguage(preferences), this, refreshLayout);
            loadTask.execute();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.trackEvent("ProductListView", "start");
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /**
     * Handles both fetched and cached data; any exception, including a failed cast, is printed and
     * swallowed.
     */
    @Override public void onResult(Object data) {
        try {
            productData = (ProductData) data;
            if (App.initNewsStorage()) {
                if (productData != null) {
                    // Cached in App.newsStorage so a later setup can pass it straight to onResult
                    // instead of fetching again.
                    App.newsStorage.feed = productData;
                    AppUtils.trackEvent("navigationName", fragmentTitle);
                    if (getActivity() == null) return; // detached: the data kept above is shown when the page comes back
                    // On the first result, builds all three adapters over this category and shows
                    // the feed. Later results keep the current adapter and layout and only swap in
                    // refreshed data.
                    if (recyclerView.getAdapter() == null || getActivity() == null) {
                        // Maps the tab index to a category id through the navigation section for
                        // the current language; for example, position 2 picks the id of the third
                        // category.
                        categoryName = navigationSection.getCategory(AppUtils.getLanguage(preferences)).get(position).getId();
                        products = productData.filterByCategoryId(categoryName);
                        feedAdapter = new ProductListAdapter("feedview", position, categoryName, products, getActivity(), preferences, ((NavigationListener) getActivity()), themeColors,
                                labels, appId, apiUrl, fragmentTitle);
                        gridAdapter = new ProductListAdapter("gridview", position, categoryName, products, getActivity(), preferences, ((NavigationListener) getActivity()), themeColors,
                                labels, appId, apiUrl, fragmentTitle);
                        listAdapter = new ProductListAdapter("listview", position, categoryName, products, getActivity(), preferences, ((NavigationListener) getActivity()), themeColors,
                                labels, appId, apiUrl, fragmentTitle);
                        // Feed is the default presentation, matching the feed button that setup
                        // shows as selected.
                        recyclerView.setAdapter(feedAdapter);
                    } else {
                        gridAdapter.setProducts(productData.filterByCategoryId(categoryName));
                        gridAdapter.notifyDataSetChanged();
                        listAdapter.setProducts(productData.filterByCategoryId(categoryName));
                        listAdapter.notifyDataSetChanged();
                        feedAdapter.setProducts(productData.filterByCategoryId(categoryName));
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state is restored only when no setter ran, so a value set before attach wins over
        // the bundle.
        if (savedInstanceState != null && position == -1) {
            position = savedInstanceState.getInt("mPos");
            content = savedInstanceState.getString("content");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
        }
        apiUrl = App.serverHost;
        appId = App.appVersionName;
        labels = App.sessionStore;
        themeColors = App.themeConfig;
        // content is the key that selects this section's configuration from App.adConfig.
        navigationSection = App.adConfig.get(content);

        // Without an index or a title, nothing is wired or loaded and the list stays empty.
        if (position == -1 || fragmentTitle == null) {
            return;
        }
        navigationName = fragmentTitle;
        refreshLayout.setColorSchemeColors(themeColors.getColor("Header"));
        AppUtils.trackEvent("navigationName", navigationName);
        categoryName = navigationSection.getCategory(AppUtils.getLanguage(preferences)).get(position).getId();
        AppUtils.trackEvent("navigationName", navigationName);
        // The selected button shows its "_off" icon tinted with the theme's Header color, and the
        // unselected buttons show their "_on" resources; the feed button starts out selected.
        feedBitmap = AppUtils.tintBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kuma_svc_list_btn_01_off),
                Color.parseColor(themeColors.getColorHex("Header")));
        gridBitmap = AppUtils.tintBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kuma_svc_list_btn_02_off),
                Color.parseColor(themeColors.getColorHex("Header")));
        listButtonBitmap = AppUtils.tintBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kuma_svc_list_btn_03_off),
                Color.parseColor(themeColors.getColorHex("Header")));
        feedButton.setImageBitmap(feedBitmap);
        feedButton.setOnClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View view) {
                // The grid adds 12 px of side padding to the root, and feed and list reset it to
                // zero; feed and list share linearLayoutManager and differ only in their adapter.
                rootView.setPadding(0, 0, 0, 0);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(feedAdapter);
                feedButton.setImageBitmap(feedBitmap);
                gridButton.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
                listButton.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
            }
        });
        gridButton.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
        gridButton.setOnClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View view) {
                rootView.setPadding(12, 0, 12, 0);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(gridAdapter);

                feedButton.setImageResource(R.drawable.kuma_svc_list_btn_01_on);
                gridButton.setImageBitmap(gridBitmap);
                listButton.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
            }
        });

        listButton.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
        listButton.setOnClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View view) {
                rootView.setPadding(0, 0, 0, 0);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(listAdapter);

                feedButton.setImageResource(R.drawable.kuma_svc_list_btn_01_on);
                gridButton.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
                listButton.setImageBitmap(listButtonBitmap);
            }
        });

        // Cached data is shown without a network call; the fragment fetches instead when there is
        // no cached feed or when initNewsStorage returns false.
        if (App.initNewsStorage()) {
            if (App.newsStorage.feed != null) {
                onResult(App.newsStorage.feed);
            } else {
                onRefresh();
            }
        } else {
            onRefresh();
        }
    }

    /**
     * These keys match the ones read back in onActivityCreated.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", position);
        outState.putString("content", content);
        outState.putString("fragmentTitle", fragmentTitle);
    }

}
