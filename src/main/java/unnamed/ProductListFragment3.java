package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductListFragment3 extends TrackedFragment implements ResultCallback, SwipeRefreshLayout.OnRefreshListener {

    private String TAG = getClass().getSimpleName();
    private String title, appConfig, accessToken, appId;
    private int position = -1;
    private ThemeColors theme;
    private ArrayList<Card> products;
    private VideoListTask loadTask;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;

    private View rootView;
    private LayoutInflater inflater;
    private abu fbCallbackManager;
    private FacebookLoginTask fbProfileTask;
    private SharedPreferences prefs;

    private RelativeLayout loginLayout;
    private LoginButton loginButton;

    @Override
    public void I() {
        super.I();
        if (fbProfileTask != null) {
            fbProfileTask.cancel(true);
            fbProfileTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.m_general_webview_with_login, null);

            loginLayout = (RelativeLayout) rootView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            loginLayout.setVisibility(View.GONE);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.GONE);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(r());
            recyclerView.setLayoutManager(mLayoutManager);

            ni dividerDecoration = new ni(recyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).h());
            recyclerView.addItemDecoration(dividerDecoration);
        } else if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)) {
            rootView = inflater.inflate(R.layout.m_general_webview_with_login, null);

            loginLayout = (RelativeLayout) rootView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            loginLayout.setVisibility(View.GONE);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.GONE);
        } else {
            rootView = inflater.inflate(R.layout.m_general_webview_with_login, null);

            loginLayout = (RelativeLayout) rootView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            loginLayout.setVisibility(View.GONE);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.GONE);
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isOnline(r())) {
            if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
                accessToken = abp.a().m();

                loadTask = new VideoListTask(r(), this, refreshLayout, accessToken);
                loadTask.execute();
            } else if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)) {

            }

        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data){
        super.a(requestCode, resultCode, data);

        // Forward the result to the Facebook login callback manager.
        fbCallbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public void onResult(Object result) {
        try {
            products = (ArrayList<Card>) result;

            if (App.initApiClient() && products != null && products.size() != 0 ) {
                App.apiClient.products = products;

                AppUtils.trackEvent("bought course", "true");
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                recyclerView.setVisibility(View.VISIBLE);

                View v = rootView.findViewById(R.id.product_fragment);
                v.setVisibility(View.GONE);

                if (recyclerView.getAdapter() == null) {
                    adapter = new ProductAdapter(r(), products, theme, appConfig);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setProducts(products);
                    adapter.I_();
                }

            } else {
                AppUtils.trackEvent("bought course", "false");

                la productListFragment = x().a(R.id.product_fragment);
                if (productListFragment == null) {
                    ProductListFragment2 f = new ProductListFragment2();
                    f.setPosition(App.getMemoryLimit());
                    f.setFragmentTitle(App.getAppName());
                    f.setContentKey(App.getBaseUrl());
                    f.setLayoutType(ProductListFragment2.linearLayoutLabel);

                    x().a()
                            .b(R.id.product_fragment, f)
                            .b();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            title = savedInstanceState.getString("name");
        }

        appId = App.serverHost;
        appConfig = App.appVersionName;
        theme = App.themeConfig;

        refreshLayout.setColorSchemeColors(theme.getColor("Header"));

        prefs = r().getSharedPreferences(a(R.string.KEY), Context.MODE_PRIVATE);

        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)) {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {

                    fbProfileTask = new FacebookLoginTask(r(), abp.a(), theme);
                    fbProfileTask.execute();
                }
            });

        } else if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
            refreshLayout.setColorSchemeColors(theme.getColor("Header"));

            if (App.initApiClient() && App.apiClient.products != null) {
                products = App.apiClient.products;
                onResult(products);

            } else {
                String token = abp.a().m();
                accessToken = token;

                loadTask = new VideoListTask(r(), this, refreshLayout, accessToken);
                loadTask.execute();
            }

        } else {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));

            fbCallbackManager = abu.a.a();
            loginButton.a(fbCallbackManager, new abx<ahe>() {
                @Override
                public void a(ahe loginResult) {
                    fbProfileTask = new FacebookLoginTask(r(), loginResult.a(), theme);
                    fbProfileTask.execute();
                    SharedPreferences prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FB_Login", App.KEY_FB_HAVE_TOKEN);
                    editor.commit();
                }
                @Override
                public void a() {
                    Toast.makeText(r(), "Canceled", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
                    editor.commit();
                }
                @Override
                public void a(abz exception) {
                    Toast.makeText(r(), "Please Retry.", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
                    editor.commit();
                }
            });

            onResult(products);
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("mPos", position);
        outState.putString("name", title);
    }
}
