package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class FacebookLoginFragment extends TrackedFragment {
    LoginButton loginButton;
    private FbTokenTracker tokenTracker;

    abu callbackManager;
    SharedPreferences prefs;

    private ThemeColors theme;
    private String packageName;
    private String appName;
    private NestedSettings strings;
    private String appCode;
    private FacebookLoginTask loadTask;
    private int position;
    private String tag = getClass().getSimpleName();

    View rootView;

    public FacebookLoginFragment() {
    }

    @Override
    public void I() {
        super.I();

        if (tokenTracker != null) {
            tokenTracker.b();
            tokenTracker = null;
        }


        if (callbackManager != null)
            callbackManager = null;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);

        if (acd.a()) {
            rootView = inflater.inflate(R.layout.fb_login, container, false);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            loginButton.setVisibility(View.GONE);
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("mPos");
            }
        } else {
            rootView = inflater.inflate(R.layout.service_block_page, container, false);}
        return rootView;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        callbackManager.a(requestCode, resultCode, data);



    }


    public void init(final int position, ThemeColors theme, NestedSettings strings, String appCode, String packageName, String appName) {
        this.position = position;
        this.theme = theme;
        this.strings = strings;
        this.appCode = appCode;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (acd.a()) {
            tokenTracker = new FbTokenTracker(this);
            tokenTracker.a();
        }
		prefs = r().getSharedPreferences(r().getString(R.string.KEY), 0);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        theme = App.themeConfig;
        strings = App.sessionStore;
        appCode = App.serverHost;
        packageName = App.appVersionName;
        if (acd.a()) {
            // A stored profile is loaded directly, otherwise the login button is shown
			if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)){

					if(AppUtils.isOnline(r())) {
                        loadTask = new FacebookLoginTask(r(), abp.a(), theme);
                        loadTask.execute();
                    }
                    else {
                        AppUtils.showNoNetworkDialog(r());
                    }

            } else {



            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList("public_profile",
                    "email", "user_birthday"));


            callbackManager = abu.a.a();
            loginButton.a(callbackManager,
                    new abx<ahe>() {
                        @Override
                        public void a() {
                            Toast.makeText(r(),
                                    "Canceled",
                                    Toast.LENGTH_SHORT)
                                    .show();
	                        SharedPreferences.Editor editor = prefs.edit();
	                        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
	                        editor.commit();
                        }

                        @Override
                        public void a(abz exception) {
                            exception.printStackTrace();

                            Toast.makeText(r(),
                                    "Please Retry.",
                                    Toast.LENGTH_SHORT).show();
	                        SharedPreferences.Editor editor = prefs.edit();
	                        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
	                        editor.commit();

                        }

                        @Override
                        public void a(ahe result) {

	                        SharedPreferences.Editor editor = prefs.edit();
	                        editor.putString("FB_Login", App.KEY_FB_HAVE_TOKEN);
	                        editor.commit();
	                        if (AppUtils.isOnline(r())) {
								loadTask = new FacebookLoginTask(r(), result.a(),
										theme);
								loadTask.execute();
                            } else {
                                AppUtils.showNoNetworkDialog(r());
                            }

                        }
                    });

            loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);

        outState.putInt("mPos", position);
    }


    class FbTokenTracker extends abt {
        FacebookLoginFragment owner;

        public FbTokenTracker(FacebookLoginFragment owner) {
            this.owner = owner;
        }

        @Override
        protected void a(
                abp oldAccessToken,
                abp currentAccessToken) {

            if (currentAccessToken == null) {
                AppUtils.trackEvent("FbLoginFragment","onLogout catched");
                AppUtils.clearFacebookLogin(prefs.edit());
                AppUtils.restartActivity(r());
            }
        }
    }
}
