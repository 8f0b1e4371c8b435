/*
 * Runs a Facebook login check off the UI thread and records the outcome in the app's
 * SharedPreferences for the next screen to read. onPreExecute shows a blocking loading dialog,
 * doInBackground delegates to performLogin, and onPostExecute delegates to handleResult.
 * performLogin first asks the Graph API for the user's id, name and email. Then, when the app
 * defines a facebook_app_id string resource, it sends the user id and token to the server's
 * getMemberProfile action and copies the returned member data into preferences. handleResult reads
 * the Fb_plus_Member_login flag written there to choose between opening the registration screen
 * and restarting the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zenbetix.como.library.App;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance can be executed only once, so each login attempt needs a new
 * FacebookLoginTask.
 */
public class FacebookLoginTask extends AsyncTask<Void, Void, Boolean> {
Activity activity;
/**
 * Created in onPreExecute and cancelled in handleResult; null until the task is executed.
 */
LoadingDialog2 progressDialog;
/**
 * Result flag shared by performLogin and the Graph callback. It starts true on each run and is
 * cleared by the failure paths: offline, a missing facebook_app_id resource, a JSON or network
 * error, or an interrupted sleep.
 */
private boolean succeeded;
/**
 * The same object as activity, seen through NavigationListener, and used to show the registration
 * screen.
 */
private NavigationListener loginCallback;
/**
 * Handed to RegisterFragment unchanged; this task does not read it otherwise.
 */
private ThemeColors theme;
/**
 * email and name are filled by the Graph callback and reused in the new-member branch to store
 * Member_Email and Member_Name. Each stays null when the response lacks that field.
 */
String email;
String name;


/**
 * Passed to the Graph request as its access token. The member-profile step uses the
 * LoginSession.getCurrent() local instead.
 */
LoginSession session;

/**
 * The activity must implement NavigationListener, or the cast below throws ClassCastException
 * during construction.
 */
public FacebookLoginTask(Activity activity, LoginSession session, ThemeColors theme) {
this.activity = activity;
this.session = session;
this.loginCallback = (NavigationListener) activity;
this.theme = theme;
}

/**
 * Runs on the background thread and returns succeeded. Nothing is requested unless the device is
 * online. Preference writes use commit, which writes synchronously; that is acceptable here
 * because this runs off the UI thread.
 */
protected Boolean performLogin(Void... nothing) {
succeeded = true;


if (AppUtils.isOnline(activity)) {

// Builds a Graph API "me" request. Its callback sets FB_Login to the have-profile value when a
// current Profile exists, and to the no-profile value when no JSON object comes back.
GraphRequest r = GraphRequest.newMeRequest((AccessToken) session, new GraphRequest.GraphJSONObjectCallback() {
    @Override
    public void onCompleted(JSONObject o, GraphResponse r) {

        if (o != null) {


            // This editor is committed only when a current Profile exists. With a response but no
            // Profile, FB_Login keeps its previous value.
            SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.KEY), 0).edit();
            try {

                Profile session = Profile.getCurrentProfile();
                if (session != null) {
                	AppUtils.trackEvent("Profile_id", session.getId());


                	SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), 0);

                	editor.putString("FB_Login", App.KEY_FB_HAVE_PROFILE);
                	editor.commit();

                }


                // isNull guards each field, because getString would throw JSONException for a
                // missing key and fail the whole task.
                if (!o.isNull("id")) {
                    AppUtils.trackEvent("GraphAPI Id", o.getString("id"));

                }
                if (!o.isNull("email")) {
                    email = o.getString("email");
                    if (email != null) AppUtils.trackEvent("FB_EMAIL", email);

                }
                if (!o.isNull("name")) {
                    name = o.getString("name");
                    if (name != null) AppUtils.trackEvent("FB_NAME", name);

                }

            } catch (JSONException e) {
                // A malformed field fails the task, but any FB_Login value already committed stays
                // stored.
                e.printStackTrace();
                succeeded = false;
            }
        } else {


        	// A null JSON object means no user data came back. This is recorded as no profile, but
        	// succeeded is not changed.
        	SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.KEY), 0).edit();
        	editor.putString("FB_Login", App.KEY_FB_NO_PROFILE);
        	editor.commit();

        }
    }

});
Bundle parameters = new Bundle();
// Limits the response to the three fields the callback reads.
parameters.putString("fields", "id,name,email");
r.setParameters(parameters);
// Blocks this background thread until the request finishes, so the steps below start after it.
r.executeAndWait();
// getIdentifier returns 0 when the package has no facebook_app_id string. In that case the member
// step is skipped and the task fails.
if (activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName()) != 0) {
    FacebookSdk.sdkInitialize(activity);

    try {
        // A short pause after SDK initialisation, before the current session is read. An interrupt
        // marks the task failed, restores the interrupt flag and lets execution continue.
        Thread.sleep(100);
    } catch (InterruptedException e) {
        // Restore the interrupted status
        succeeded = false;
        Thread.currentThread().interrupt();
    }

    // Shadows the session field; this lookup is what the member-profile step uses.
    LoginSession session = LoginSession.getCurrent();
    SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), 0);

    if (session != null) {


        // An expired session skips the member step, writes no FB_Login value and does not fail the
        // task.
        if (!session.isExpired()) {

            AppUtils.trackEvent("accessToken", session.getUserId());


            Profile f_session = Profile.getCurrentProfile();

            if (f_session != null) {

                SharedPreferences.Editor editor = prefs.edit();
                AppUtils.trackEvent("FB_Login", App.KEY_FB_HAVE_PROFILE);
                String userId = session.getUserId();
                String _token = session.getToken();

                // The server request needs both the id and the token. If either is null, nothing
                // more is written and succeeded stays true.
                if (userId != null && _token != null) {

                    AppUtils.trackEvent("getUserId", "" + userId);


                    //Facebook
                    String url_getMemberProfile;
                    // Chooses the URL template by app id. Each template carries the :app_id,
                    // :loginType, :loginId and :accessToken placeholders that are filled in below.
                    switch (AppUtils.getAppId(activity)) {
                        case "com.zenbetix.sports.reformabit":
                            url_getMemberProfile = App.serverHost + "?" +
                                    "action=getMemberProfile&" +
                                    "appId=:app_id&" +
                                    "loginType=:loginType&" +
                                    "loginId=:loginId&" +
                                    "accessToken=:accessToken";
                            break;
                        default:
                            url_getMemberProfile = App.serverHost + "?" +
                                    "action=getMemberProfile&" +
                                    "appId=:app_id&" +
                                    "loginType=:loginType&" +
                                    "loginId=:loginId&" +
                                    "accessToken=:accessToken";
                            break;
                    }

                    // Example: app id com.example, user id 42 and token abc give
                    // serverHost?action=getMemberProfile&appId=com.example&loginType=FB&loginId=42&accessToken=abc.
                    url_getMemberProfile = url_getMemberProfile.replace(":app_id", AppUtils.getAppId(activity));
                    url_getMemberProfile = url_getMemberProfile.replace(":loginType", "FB");
                    url_getMemberProfile = url_getMemberProfile.replace(":loginId", userId);
                    url_getMemberProfile = url_getMemberProfile.replace(":accessToken", _token);

                    final SharedPreferences.Editor editor2 = prefs.edit();

                    // Logs the URL with every occurrence of the token replaced by ***, so the
                    // example above is logged ending in accessToken=***.
                    AppUtils.trackEvent("url", url_getMemberProfile.replace(_token, "***"));

                    try {

                        // A network failure or an unparsable reply goes to the catch below, which
                        // clears Fb_plus_Member_login and fails the task.
                        JSONObject memberProfile = JsonFetcher.fetchJson(url_getMemberProfile);

                        // Outcomes: with no status key, every flag stays as it was; status false
                        // clears Fb_plus_Member_login; status true without newMember means an
                        // existing member; status true with newMember true means a new member who
                        // must register.
                        if(!memberProfile.isNull("status")){
                            AppUtils.trackEvent("!memberProfile.isNull(status)", "true");
                            // getBoolean accepts a boolean or the strings "true" and "false"; any
                            // other value throws into the catch.
                            if (memberProfile.getBoolean("status")) {
                                AppUtils.trackEvent("status","true");
                                if(memberProfile.isNull("newMember")) {
                                    AppUtils.trackEvent("NOT NEW MEMBER","true");
                                    if(!memberProfile.isNull("member")) {
                                        AppUtils.trackEvent("Login Status","GOT member");
                                        JSONObject member = memberProfile.getJSONObject("member");

                                        if (!member.isNull("id")) {
                                            AppUtils.trackEvent("Login Status","GOT ID");
                                            AppUtils.trackEvent("member_id", member.getString("id"));
                                            // Each value is committed as soon as it is read, so a
                                            // JSONException partway through leaves the earlier
                                            // keys stored.
                                            editor2.putString("Member_id", member.getString("id"));
                                            editor2.commit();
                                        }
                                        // Fb_plus_Member_login becomes true only here, when the
                                        // member object has a status. A member without one leaves
                                        // the flag unchanged, and handleResult then decides from
                                        // its old value.
                                        if (!member.isNull("status")) {

                                            editor2.putString("Member_status", member.getString("status"));
                                            editor2.commit();
                                            editor2.putBoolean("Fb_plus_Member_login", true);
                                            editor2.commit();

                                            if (!member.isNull("info")) {

                                                JSONObject info = member.getJSONObject("info");

                                                // Every info field is optional and is stored as a
                                                // string under its own Member_ key. The year, month
                                                // and day of the birthday are stored as three
                                                // separate keys.
                                                if (!info.isNull("name")) {
                                                    AppUtils.trackEvent("name", info.getString("name"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_Name", info.getString("name"));
                                                    editor8.commit();
                                                }


                                                if (!info.isNull("email")) {
                                                    AppUtils.trackEvent("email", info.getString("email"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_Email", info.getString("email"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("gender")) {
                                                    AppUtils.trackEvent("gender", info.getString("gender"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_Gender", info.getString("gender"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("height")) {
                                                    AppUtils.trackEvent("height", info.getString("height"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_Height", info.getString("height"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("weight")) {
                                                    AppUtils.trackEvent("weight", info.getString("weight"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_Weight", info.getString("weight"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("birthday_year")) {
                                                    AppUtils.trackEvent("birthday", info.getString("birthday_year"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_birth_year", info.getString("birthday_year"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("birthday_month")) {
                                                    AppUtils.trackEvent("birthday", info.getString("birthday_month"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_birth_month", info.getString("birthday_month"));
                                                    editor8.commit();
                                                }
                                                if (!info.isNull("birthday_day")) {
                                                    AppUtils.trackEvent("birthday", info.getString("birthday_day"));
                                                    SharedPreferences.Editor editor8 = prefs.edit();
                                                    editor8.putString("Member_birth_day", info.getString("birthday_day"));
                                                    editor8.commit();
                                                }

                                            }

                                        }
                                    }
                                }
                                else {
                                    AppUtils.trackEvent("is NEW MEMBER","true");
                                    // A newMember value of false writes nothing, so the flag stays
                                    // as it was.
                                    if(memberProfile.getBoolean("newMember")){
                                        SharedPreferences.Editor editor3 = prefs.edit();
                                        editor3.putBoolean("Fb_plus_Member_login", false);
                                        editor3.commit();

                                        prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), 0);

                                        // Copies the Graph email and name into Member_Email and
                                        // Member_Name, which RegisterFragment reads to fill its
                                        // form.
                                        if(email !=null){
                                            SharedPreferences.Editor editor8 = prefs.edit();
                                            editor8.putString("Member_Email", email);
                                            editor8.commit();
                                        }
                                        if (name != null) {
                                            SharedPreferences.Editor editor8 = prefs.edit();
                                            editor8.putString("Member_Name", name);
                                            editor8.commit();
                                        }

                                    }
                                }



                            } else {
                                // The server answered with status false. The flag is cleared but
                                // the task still succeeds, so handleResult opens registration.
                                AppUtils.trackEvent("ERROR","true");
                                SharedPreferences.Editor editor10 = prefs.edit();
                                editor10.putBoolean("Fb_plus_Member_login", false);
                                editor10.commit();

                            }
                        }
                        else{
                            AppUtils.trackEvent("!memberProfile.isNull(status)", "false");
                        }

                    } catch (IOException | JSONException e) {

                        e.printStackTrace();

                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putBoolean("Fb_plus_Member_login", false);
                        editor4.commit();
                        succeeded = false; // not a new member: the profile could not be read

                    }

                    AppUtils.trackEvent("getMemberProfile end", "getMemberProfile end");


                }
            } else {	//no Facebook profile


                // A valid session but no current Profile is recorded as no profile; the task still
                // succeeds.
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putString("FB_Login", App.KEY_FB_NO_PROFILE);
                editor3.commit();
                AppUtils.trackEvent("FB_Login", App.KEY_FB_NO_PROFILE);
            }


        }

    } else {
        // No current session is recorded as no token; the task still succeeds.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
        editor.commit();
        AppUtils.trackEvent("FB_Login", App.KEY_FB_NO_TOKEN);
    }

} else {
    // Reached when the package has no facebook_app_id resource.
    succeeded = false;
}

} else {
    // Offline: no request is made and no preference is written.
    succeeded = false;
}
return succeeded;
}

/**
 * Runs on the UI thread after performLogin and relies on onPreExecute having created
 * progressDialog. Only the dialog is closed when the result is false or null, or when the device
 * has gone offline in the meantime.
 */
protected void handleResult(Boolean result) {
super.onPostExecute(result);


if (activity != null) {
progressDialog.cancel();
if (result != null && result) {
    SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), 0);

    if (AppUtils.isOnline(activity)) {

    // A false value, which is also the default when the key was never written, sends the user to
    // registration; a true value restarts the activity.
    if (!prefs.getBoolean("Fb_plus_Member_login", false)) {

        // The fragment receives this task's theme, which it applies in onActivityCreated only when
        // the theme is non-null.
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setThemeColors(theme);
        registerFragment.setTitle("_\u6ce8\u518a\u65b0\u7528\u6236");
        if (loginCallback != null) loginCallback.onNavigate(true, registerFragment, 0);


    } else {
        AppUtils.restartActivity(activity); //login success
    }
}

}

}
}


@Override
protected void onPreExecute() {
super.onPreExecute();

// Created here on the UI thread so that handleResult can cancel it.
progressDialog = new LoadingDialog2(activity, 5).setMessage("Loading");
// Only this one app id recolours the progress bar.
if (AppUtils.getAppId(activity).equals("com.zenbetix.sports.reformabit")) {
progressDialog.getProgressHelper().setBarColor(
        ColorUtils.getColor(activity, R.color.text_reformabit));
}
progressDialog.show();
// Not cancelable, so the user cannot dismiss it; it stays until handleResult cancels it.
progressDialog.setCancelable(false);
}

@Override
protected Boolean doInBackground(Void... params) {

return performLogin(params);
}

@Override
protected void onPostExecute(Boolean result) {
handleResult(result);
}

}
