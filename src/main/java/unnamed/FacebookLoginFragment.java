/*
 * Handles sign-in through the Facebook SDK. When the SDK is initialized, onActivityCreated checks
 * prefs for a stored profile. If one is recorded, it starts a FacebookLoginTask with the current
 * access token. Otherwise it shows a LoginButton whose callbacks write the login state to the
 * "FB_Login" preference and, on success, start the same task with the new token. onActivityResult
 * forwards results to the CallbackManager, and FbTokenTracker clears the stored login and restarts
 * the activity when the token becomes null. Without an initialized SDK, a blocking page layout is
 * shown instead.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class FacebookLoginFragment extends TrackedFragment {
    LoginButton loginButton;
    private FbTokenTracker tokenTracker;

    /**
     * Created in onActivityCreated only on the login-button path; onActivityResult relies on it to
     * deliver the SDK's sign-in result to the registered callback.
     */
    CallbackManager callbackManager;
    SharedPreferences prefs;

    private ThemeColors theme;
    private String packageName;
    private String appName;
    private NestedSettings strings;
    private String appCode;
    private FacebookLoginTask loadTask;
    /**
     * Comes from init or from the "mPos" value saved across recreation.
     */
    private int position;
    private String tag = getClass().getSimpleName();

    View rootView;

    public FacebookLoginFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the tracker ends token-change callbacks once the fragment is gone.
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
            tokenTracker = null;
        }


        if (callbackManager != null)
            callbackManager = null;

        // Cancels a login task still running so it does not outlive the fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout depends on SDK state; loginButton exists only in fb_login, so the other
        // layout leaves it null.
        if (FacebookSdk.isInitialized()) {
            rootView = inflater.inflate(R.layout.fb_login, container, false);
            loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
            // The button stays hidden until onActivityCreated has found no stored profile and
            // registered the callback.
            loginButton.setVisibility(View.GONE);
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("mPos");
            }
        } else {
            rootView = inflater.inflate(R.layout.service_block_page, container, false);}
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the LoginButton's registered FacebookCallback fire after the login
        // screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);



    }


    /**
     * onActivityCreated overwrites theme, strings, appCode and packageName from App, so only
     * position and appName keep these values.
     */
    public void init(final int position, ThemeColors theme, NestedSettings strings, String appCode, String packageName, String appName) {
        this.position = position;
        this.theme = theme;
        this.strings = strings;
        this.appCode = appCode;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker starts in onCreate, so token changes are observed from creation until
        // onDestroy stops it.
        if (FacebookSdk.isInitialized()) {
            tokenTracker = new FbTokenTracker(this);
            tokenTracker.startTracking();
        }
		// Prefs must exist before onActivityCreated and the login callbacks read and write the
		// login state.
		prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        theme = App.themeConfig;
        strings = App.sessionStore;
        appCode = App.serverHost;
        packageName = App.appVersionName;
        if (FacebookSdk.isInitialized()) {
            // A stored profile is loaded directly, otherwise the login button is shown
			if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && !prefs.getBoolean("Fb_plus_Member_login", false)){

					// This direct path needs "FB_Login" equal to KEY_FB_HAVE_PROFILE and
					// "Fb_plus_Member_login" false; an absent "FB_Login" reads as KEY_FB_NO_TOKEN
					// and leads to the button.
					if(AppUtils.isOnline(getActivity())) {
                        // Uses the token the SDK already holds rather than asking the user to log
                        // in again.
                        loadTask = new FacebookLoginTask(getActivity(), AccessToken.getCurrentAccessToken(), theme);
                        loadTask.execute();
                    }
                    else {
                        AppUtils.showNoNetworkDialog(getActivity());
                    }

            } else {



            // Binding the button to this fragment routes the login activity's result to this
            // fragment's onActivityResult.
            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList("public_profile",
                    "email", "user_birthday"));


            // A new manager is created each time this path runs, and the callback below is
            // registered on it.
            callbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(getActivity(),
                                    "Canceled",
                                    Toast.LENGTH_SHORT)
                                    .show();
	                        // A cancelled login resets the state, so the next start shows the
	                        // button again.
	                        SharedPreferences.Editor editor = prefs.edit();
	                        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
	                        editor.commit();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();

                            Toast.makeText(getActivity(),
                                    "Please Retry.",
                                    Toast.LENGTH_SHORT).show();
	                        SharedPreferences.Editor editor = prefs.edit();
	                        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
	                        editor.commit();

                        }

                        @Override
                        public void onSuccess(LoginResult result) {

	                        SharedPreferences.Editor editor = prefs.edit();
	                        // The token state is committed before the task starts, whether or not
	                        // the device is online.
	                        editor.putString("FB_Login", App.KEY_FB_HAVE_TOKEN);
	                        editor.commit();
	                        if (AppUtils.isOnline(getActivity())) {
								loadTask = new FacebookLoginTask(getActivity(), result.getAccessToken(),
										theme);
								loadTask.execute();
                            } else {
                                AppUtils.showNoNetworkDialog(getActivity());
                            }

                        }
                    });

            // The button is shown only after its callback is registered, so a tap can't return a
            // result with no listener.
            loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mPos", position);
    }


    class FbTokenTracker extends AccessTokenTracker {
        FacebookLoginFragment owner;

        public FbTokenTracker(FacebookLoginFragment owner) {
            this.owner = owner;
        }

        @Override
        protected void onCurrentAccessTokenChanged(
                AccessToken oldAccessToken,
                AccessToken currentAccessToken) {

            // A null current token means the user logged out; the stored login is cleared and the
            // activity restarts.
            if (currentAccessToken == null) {
                AppUtils.trackEvent("FbLoginFragment","onLogout catched");
                AppUtils.clearFacebookLogin(prefs.edit());
                AppUtils.restartActivity(getActivity());
            }
        }
    }
}
