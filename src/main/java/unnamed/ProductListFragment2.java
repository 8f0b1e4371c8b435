/*
 * Shows one category of a shared product catalog in a pull-to-refresh list, either as a two-column
 * grid or as a single-column feed. The host sets position, title, content key and layout type
 * before the fragment is attached, and onSaveInstanceState stores them so that onActivityCreated
 * can restore them after recreation. onActivityCreated reads its configuration from App and picks
 * the layout manager. It then either passes the cached catalog straight to onResult or calls
 * onRefresh, which starts a ProductDataTask that reports back through onResult. The catalog is
 * held once in App.newsStorage.feed, and this fragment filters it by its own category id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

import java.util.ArrayList;

public class ProductListFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ResultCallback {
    private String apiUrl;
    private String storeId;
    private String fragmentTitle;
    private String contentKey;
    /**
     * Index into the category list for the current language; it stays -1 until setPosition is
     * called or state is restored.
     */
    private int position = -1;
    private String logTag = getClass().getSimpleName();
    private NestedSettings translator;
    private ThemeColors styleConfig;
    private StoreInfoMap.StoreInfo categories;
    private View rootView;
    /**
     * "default" selects the two-column grid and the "gridview" adapter style; any other value
     * selects a linear list and "feedviewX".
     */
    private String layoutType = "default";
    private SharedPreferences prefs;
    private ProductData productCatalog;
    private String categoryName;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private ProductDataTask loadTask;
    private ProductListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    public static String linearLayoutLabel = "LINEARLAYOUT'";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still in flight is cancelled, allowing interruption, and the reference is
        // dropped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.reformabit_product_grid_list_with_refresh, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.mPullRefreshView);
        // Pulling down calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A network load starts only when the device is online; offline, the spinner is turned off
        // here because no task will run to end it.
        if (AppUtils.isOnline(getActivity())) {
            // The task gets this fragment as its ResultCallback, so its result arrives in
            // onResult; the current language is read from prefs.
            loadTask = new ProductDataTask(apiUrl, storeId, fragmentTitle, AppUtils.getLanguage(prefs), this, swipeRefresh);
            loadTask.execute();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened here, before onActivityCreated and onRefresh, which read the
        // language from them.
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    //override Callback Function(onResult) for ProductDataTask
    @Override
    public void onResult(Object result) {
        // Any failure while building the list, such as a category index out of range, is caught
        // and only printed, and the list stays as it was.
        try {
            productCatalog = (ProductData) result;
            //cache the product catalog
            if (App.initNewsStorage() && productCatalog != null) {
                App.newsStorage.feed = productCatalog;
                AppUtils.trackEvent("navigationName", fragmentTitle);
                // A later result, for example from a pull-to-refresh, reuses the existing adapter
                // and the categoryName from the first build and only swaps in the newly filtered
                // products.
                if (recyclerView.getAdapter() != null) {
                    //update the catalog
                    adapter.setProducts(productCatalog.filterByCategoryId(categoryName));
                    adapter.notifyDataSetChanged();
                } else {
                    // First build: take the id of the category at position in the current
                    // language's list, so position 2 gives the third category. If position is
                    // still -1, get throws and the catch below leaves the list without an adapter.
                    categoryName = categories.getCategory(AppUtils.getLanguage(prefs)).get(position).getId();
                    ArrayList<ProductData.Product> products = productCatalog.filterByCategoryId(categoryName);
                    // Both branches pass the same arguments; only the style string differs, and it
                    // matches the layout manager chosen in onActivityCreated.
                    adapter = layoutType.equals("default") ?
                            new ProductListAdapter("gridview", position, categoryName, products, getActivity(), prefs
                                    , (NavigationListener) getActivity(), styleConfig, translator, storeId, apiUrl, fragmentTitle)
                            :
                            new ProductListAdapter("feedviewX", position, categoryName, products, getActivity(), prefs
                                    , (NavigationListener) getActivity(), styleConfig, translator, storeId, apiUrl, fragmentTitle);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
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
        // Without a host activity nothing below can run, because the layout managers and the
        // connectivity check need it.
        if (getActivity() == null) {
            return;
        }
        // Restored values override whatever the setters stored; the keys are the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            contentKey = savedInstanceState.getString("content");
            layoutType = savedInstanceState.getString("layout");
        }
        apiUrl = App.serverHost;
        storeId = App.appVersionName;
        translator = App.sessionStore;
        styleConfig = App.themeConfig;
        // The content key selects this fragment's category set, so it must be set or restored
        // before this line.
        categories = App.adConfig.get(contentKey);
        if (layoutType.equals("default")) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        // A catalog already cached by any earlier load is shown without a network request;
        // otherwise a fresh load starts.
        if (App.initNewsStorage() && App.newsStorage.feed != null) {
            //load catalog from cache
            onResult(App.newsStorage.feed);
        } else {
            onRefresh();
        }
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", position);
        outState.putString("fragmentTitle", fragmentTitle);
        outState.putString("content", contentKey);
        outState.putString("layout", layoutType);
    }
}
