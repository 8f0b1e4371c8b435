/*
 * Shows a user's purchased video courses, or else a product list or a Facebook login prompt. The
 * choice rests on two saved preferences: whether "FB_Login" equals App.KEY_FB_HAVE_PROFILE, and
 * whether "Fb_plus_Member_login" is true. onCreate loads the preferences, and onCreateView
 * inflates one layout with both the login panel and the list hidden. onActivityCreated then picks
 * the state: a member gets cached App.newsStorage items or a VideoListTask that reports back
 * through onResult, a profile-only user gets a button that starts a FacebookLoginTask, and anyone
 * else gets a Facebook login button. onResult either fills the list or embeds a
 * ProductListFragment2 child.
 */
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

public class MyVideoFragment extends TrackedFragment implements ResultCallback, SwipeRefreshLayout.OnRefreshListener {

    private String TAG = getClass().getSimpleName();
    private String title, appConfig, loginId, appId;
    private int position = -1;
    private ThemeColors theme;
    /**
     * Last course list passed to onResult; for members it is also taken from the shared
     * App.newsStorage cache.
     */
    private ArrayList<Card> products;
    /**
     * Running list fetch, kept so onDestroy can cancel it.
     */
    private VideoListTask loadTask;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PurchasedCourseAdapter adapter;

    private View rootView;
    private LayoutInflater inflater;
    /**
     * Created only in the no-profile branch of onActivityCreated; onActivityResult forwards every
     * result to it.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Profile task started from either login path and cancelled in onDestroy.
     */
    private FacebookLoginTask fbProfileTask;
    /**
     * Loaded in onCreate and again in onActivityCreated; holds the two login flags that every
     * branch checks.
     */
    private SharedPreferences prefs;

    private RelativeLayout loginLayout;
    private LoginButton loginButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running profile or list task and clears its reference.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Member with a Facebook profile: the list also gets a vertical linear layout manager with
        // dividers, so purchased courses can render once onResult makes it visible.
        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
            this.inflater = inflater;
            // Inflated with a null parent, so no layout params from the container are applied.
            rootView = inflater.inflate(R.layout.m_general_webview_with_login, null);

            loginLayout = (RelativeLayout) rootView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            // The login panel and the list both start hidden; onActivityCreated and onResult
            // decide which becomes visible.
            loginLayout.setVisibility(View.GONE);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setVisibility(View.GONE);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);

            DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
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

        // Set up in all three states; its colors are applied in onActivityCreated once the theme
        // has been read.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Only a member with a profile starts a fetch; every other case, including being offline,
        // just stops the refresh spinner.
        if (AppUtils.isOnline(getActivity())) {
            if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
                // Relies on a current access token existing whenever the member flag is set.
                loginId = AccessToken.getCurrentAccessToken().getUserId();

                // The task is given refreshLayout, and its list arrives through onResult.
                loadTask = new VideoListTask(getActivity(), this, refreshLayout, loginId);
                loadTask.execute();
            } else if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)) {
                refreshLayout.setRefreshing(false);

            } else {
                refreshLayout.setRefreshing(false);
            }

        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to the Facebook login callback manager.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loaded here so the login flags are ready before onCreateView reads them.
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public void onResult(Object result) {
        // Any failure, including a result that is not an ArrayList, is only printed.
        try {
            products = (ArrayList<Card>) result;

            // A non-empty list is cached, shown, and the product container is hidden. A null or
            // empty list, or a failed storage init, takes the else branch; for example, an empty
            // ArrayList tracks "bought course" as false and embeds the product list.
            if (App.initNewsStorage() && products != null && products.size() != 0 ) {
                // Cached so a later onActivityCreated for a member can show the list without
                // starting a new VideoListTask.
                App.newsStorage.items = products;

                AppUtils.trackEvent("bought course", "true");
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                recyclerView.setVisibility(View.VISIBLE);

                View v = rootView.findViewById(R.id.product_fragment);
                v.setVisibility(View.GONE);

                // The adapter is created on the first non-empty result and updated in place after
                // that.
                if (recyclerView.getAdapter() == null) {
                    adapter = new PurchasedCourseAdapter(getActivity(), products, theme, appConfig);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(products);
                    adapter.notifyDataSetChanged();
                }

            } else {
                AppUtils.trackEvent("bought course", "false");

                Fragment productListFragment = getChildFragmentManager().findFragmentById(R.id.product_fragment);
                // Looking the child up by its container id keeps repeated calls from adding a
                // second product list.
                if (productListFragment == null) {
                    ProductListFragment2 f = new ProductListFragment2();
                    f.setPosition(App.getMemoryLimit());
                    f.setFragmentTitle(App.getAppName());
                    f.setContentKey(App.getBaseUrl());
                    f.setLayoutType(ProductListFragment2.linearLayoutLabel);

                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.product_fragment, f)
                            .commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title and position come from the caller; onSaveInstanceState saves both and
     * onActivityCreated restores them.
     */
    public void setName(String name) {
        this.title = name;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restores what onSaveInstanceState wrote under "mPos" and "name".
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            title = savedInstanceState.getString("name");
        }

        // Configuration comes from App statics; theme must be non-null here because its "Header"
        // color is used at once.
        appId = App.serverHost;
        appConfig = App.appVersionName;
        theme = App.themeConfig;

        refreshLayout.setColorSchemeColors(theme.getColor("Header"));

        prefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);

        // Profile but not member: shows the login panel, and a throttled click starts the profile
        // task with the current token.
        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)) {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {

                    fbProfileTask = new FacebookLoginTask(getActivity(), AccessToken.getCurrentAccessToken(), theme);
                    fbProfileTask.execute();
                }
            });

        } else if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {
            refreshLayout.setColorSchemeColors(theme.getColor("Header"));

            // Uses the cached list when there is one; otherwise fetches with the current Facebook
            // user id.
            if (App.initNewsStorage() && App.newsStorage.items != null) {
                products = App.newsStorage.items;
                onResult(products);

            } else {
                String token = AccessToken.getCurrentAccessToken().getUserId();
                loginId = token;

                loadTask = new VideoListTask(getActivity(), this, refreshLayout, loginId);
                loadTask.execute();
            }

        } else {
            // No profile: sets up the Facebook login button with read permissions and a callback
            // manager, whose results arrive through onActivityResult.
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));

            fbCallbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    fbProfileTask = new FacebookLoginTask(getActivity(), loginResult.getAccessToken(), theme);
                    fbProfileTask.execute();
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Success stores KEY_FB_HAVE_TOKEN, while cancel and error reset the flag to
                    // KEY_FB_NO_TOKEN; commit writes synchronously.
                    editor.putString("FB_Login", App.KEY_FB_HAVE_TOKEN);
                    editor.commit();
                }
                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
                    editor.commit();
                }
                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(getActivity(), "Please Retry.", Toast.LENGTH_SHORT).show();
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
                    editor.commit();
                }
            });

            // While products has not been set, onResult takes its empty branch and embeds the
            // product list beside the login button.
            onResult(products);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onActivityCreated.
        outState.putInt("mPos", position);
        outState.putString("name", title);
    }
}
