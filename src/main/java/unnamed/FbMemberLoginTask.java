/*
 * Registers the currently signed-in Facebook user as a member with the app server and records the
 * outcome in shared preferences. onPreExecute shows a non-cancelable loading dialog.
 * doInBackground opens the preferences, builds the request from LoginSession and the Facebook
 * profile, and posts it; the response handler writes Member_id, Member_status and the
 * Fb_plus_Member_login flag. onPostExecute closes the loading dialog and reads that flag to choose
 * between a success dialog and an immediate activity restart. The prefs and progressDialog fields
 * are set in the earlier phases and read in onPostExecute, so this depends on the AsyncTask call
 * order.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.facebook.Profile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.RequestParams;

public class FbMemberLoginTask extends AsyncTask {

    /**
     * Result of doInBackground; it starts true on every run and is cleared only by a JSON error or
     * an interrupted join.
     */
    private boolean loggedIn;
    Activity activity;
    LoadingDialog2 progressDialog;
    private SimpleDialog successDialog;
    private SharedPreferences prefs;
    private String tag = this.getClass().getSimpleName();

    public FbMemberLoginTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns loggedIn boxed as a Boolean. Nothing is sent, and preferences stay as they were,
     * unless LoginSession has both a user id and a token and a current Facebook profile exists; in
     * that case the result stays true.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        loggedIn = true;
        // Mode 0 is Context.MODE_PRIVATE; the same preference file, named by R.string.KEY, is read
        // by the dialogs and by onPostExecute.
        prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), 0);

        Thread thread = new Thread() {
            @Override
            public void run() {
                LoginSession loginSession = LoginSession.getCurrent();
                String userId = loginSession.getUserId();
                String token = loginSession.getToken();

                if (userId != null && token != null) {

                    AppUtils.trackEvent("getUserId", "" + userId);

                    Profile facebookSession = Profile.getCurrentProfile();
                    if (facebookSession != null) {
                        JSONObject memberInfo = new JSONObject();
                        try {
                            // JSON keys are case-sensitive, so the profile's "Name" and the stored
                            // "name" are separate entries and both can be sent.
                            memberInfo.put("Name", facebookSession.getName());
                            // The stored name and email are added only when non-empty; an absent
                            // key reads as the empty default and is skipped.
                            if (!prefs.getString("Member_Name", "").equals("")) {
                                memberInfo.put("name", prefs.getString("Member_Name", ""));
                            }
                            if (!prefs.getString("Member_Email", "").equals("")) {
                                memberInfo.put("email", prefs.getString("Member_Email", ""));
                            }

                            RequestParams params = new RequestParams();
                            //App id
                            params.put("appId", AppUtils.getAppId(activity));
                            //Client device id
                            params.put("uuid", AppUtils.getAndroidId(activity));
                            params.put("loginType", "FB");
                            params.put("loginId", userId);
                            params.put("accessToken", token);
                            params.put("memberInfo", memberInfo.toString());

                            String serverUrl;
                            // Every branch yields App.serverHost followed by
                            // ?action=registerMember, so the app id does not change the URL.
                            switch (AppUtils.getAppId(activity)) {
                                case "com.zenbetix.sports.reformabit":
                                    serverUrl = App.serverHost + "?action=registerMember";
                                    break;

                                default:
                                    serverUrl = App.serverHost + "?action=registerMember";
                            }
                            AppUtils.trackEvent(tag + "registerMember_url", serverUrl);
                            HttpClient client = new HttpClient();
                            client.post(serverUrl, params, new ResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {
                                        String responseStr = new String(response);
                                        AppUtils.trackEvent("memberProfile", responseStr);

                                        JSONObject server_member = new JSONObject(responseStr);
                                        // A missing or JSON-null status only logs an event;
                                        // preferences and loggedIn are left unchanged.
                                        if (!server_member.isNull("status")) {
                                            AppUtils.trackEvent("!memberProfile.isNull(status)", "true");
                                            boolean status = server_member.getBoolean("status");
                                            if (status) {

                                                AppUtils.trackEvent("Login Status", "true");

                                                SharedPreferences.Editor editor = prefs.edit();

                                                // With status true, the member object decides the
                                                // flag; without a member, the flag is written false
                                                // through the editor created above.
                                                if (!server_member.isNull("member")) {
                                                    AppUtils.trackEvent("Login Status", "GOT member");

                                                    JSONObject member = server_member.getJSONObject("member");
                                                    if (!member.isNull("id")) {

                                                        AppUtils.trackEvent("Login Status", "GOT ID");

                                                        AppUtils.trackEvent("member_id", member.getString("id"));
                                                        SharedPreferences.Editor editor1 = prefs.edit();
                                                        editor1.putString("Member_id", member.getString("id"));
                                                        editor1.commit();
                                                    }

                                                    // The flag becomes true only when the member status
                                                    // equals "A"; any other value stores false. A member
                                                    // without a status leaves the flag at its previous
                                                    // value.
                                                    if (!member.isNull("status")) {

                                                        AppUtils.trackEvent("Login member_status", "GOT status");
                                                        AppUtils.trackEvent("member_status", member.getString("status"));

                                                        SharedPreferences.Editor editor1 = prefs.edit();
                                                        editor1.putString("Member_status", member.getString("status"));
                                                        editor1.commit();

                                                        if (member.getString("status").equals("A")) {
                                                            editor1.putBoolean("Fb_plus_Member_login", true);
                                                            editor1.commit();
                                                        } else {
                                                            editor1.putBoolean("Fb_plus_Member_login", false);
                                                            editor1.commit();
                                                        }

                                                    }
                                                } else {
                                                    editor.putBoolean("Fb_plus_Member_login", false);
                                                    editor.commit();
                                                }

                                            } else {

                                                // A false status is treated as a failed login: the
                                                // flag is cleared, a task-restarting intent for the
                                                // launcher activity is started, and System.exit(0)
                                                // ends the process, so nothing after this runs.
                                                AppUtils.trackEvent("ERROR", "true");

                                                SharedPreferences.Editor editor4 = prefs.edit();
                                                editor4.putBoolean("Fb_plus_Member_login", false);
                                                editor4.commit();

                                                AppUtils.trackEvent("Login Error. Restart App", "true");

                                                Intent mStartActivity = Intent.makeRestartActivityTask(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent());
                                                activity.startActivity(mStartActivity);
                                                System.exit(0);
                                            }
                                        } else {
                                            AppUtils.trackEvent("!memberProfile.isNull(status)", "false");
                                        }
                                    } catch (JSONException e1) {
                                        // Malformed JSON or an unexpected value type clears the
                                        // flag and reports the run as not logged in.
                                        e1.printStackTrace();
                                        SharedPreferences.Editor editor4 = prefs.edit();
                                        editor4.putBoolean("Fb_plus_Member_login", false);
                                        editor4.commit();
                                        loggedIn = false;
                                    }
                                    AppUtils.trackEvent("getMemberProfile end", "getMemberProfile end");
                                }

                                // On a network or HTTP failure the preferences are not touched, so
                                // the flag keeps whatever value it had; only a toast is shown,
                                // posted through runOnUiThread.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e1) {
                                    activity.runOnUiThread(new Runnable() { // the request runs on the task's thread
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "Please check your network.[member01]", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        } catch (JSONException e2) {
                            // Reached when building memberInfo fails; the request is then never
                            // sent.
                            e2.printStackTrace();
                            SharedPreferences.Editor editor4 = prefs.edit();
                            editor4.putBoolean("Fb_plus_Member_login", false);
                            editor4.commit();
                            loggedIn = false;
                        }
                    }
                }
            }
        };
        // Calling run() executes the body synchronously on this worker thread, so the request is
        // issued before join() and the return.
        thread.run();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failed login.
            loggedIn = false;
            e.printStackTrace();
        }

        return loggedIn;
    }

    /**
     * Runs on the UI thread after doInBackground. The choice between dialogs comes only from the
     * stored Fb_plus_Member_login flag, not from the boxed result, so it reflects whatever the
     * response handler has committed by this point.
     */
    @Override
    protected void onPostExecute(Object loggedIn) {
        super.onPostExecute(loggedIn);

        if (activity != null) {

            // progressDialog was created in onPreExecute, which always runs first.
            progressDialog.cancel();

            if (loggedIn != null) {

                if (prefs.getBoolean("Fb_plus_Member_login", false)) {
                    // Non-cancelable, so the user must press the button, which closes it and
                    // restarts the activity; when the flag is false the activity restarts at once
                    // instead.
                    successDialog = new SimpleDialog(activity, android.R.style.Theme_Black);
                    successDialog.setCancelable(false);
                    successDialog.setTitle("注册成功!");
                    successDialog.setPositiveText("繼續");
                    successDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successDialog.cancel();

                            AppUtils.restartActivity(activity);


                        }
                    });
                    successDialog.show();
                } else {
                    AppUtils.restartActivity(activity);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The loading dialog is created here and cancelled only in onPostExecute.
        progressDialog = new LoadingDialog2(activity, 5).setMessage("Loading");
        // The bar color is overridden for one specific app id; any other id keeps the dialog's
        // default color.
        switch (AppUtils.getAppId(activity)) {
            case "com.zenbetix.sports.reformabit":
                progressDialog.getProgressHelper().setBarColor(ColorUtils.getColor(activity, R.color.text_reformabit));
                break;
        }

        progressDialog.show();
        // Set after show(); until onPostExecute cancels it, back presses and outside touches
        // cannot dismiss the dialog.
        progressDialog.setCancelable(false);
    }
}
