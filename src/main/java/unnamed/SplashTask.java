/*
 * Runs an app's startup sequence on a background thread while a loading dialog is shown. It checks
 * connectivity, refreshes saved member-login flags for stored credentials and a Facebook session,
 * asks the server whether a promotional splash applies, and downloads the app configuration,
 * checking it against a server-sent MD5 and caching it in a private file. doInBackground records
 * the outcome in the status field and returns a Boolean. onPostExecute hands that to handleResult
 * on the UI thread, which closes the dialog and then notifies the ChoiceListener, recreates the
 * activity or shows an error dialog with this task as callback. The constructor must run before
 * execute, and its mode is stored in a static that every instance shares.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevan.SecondStage.MainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.RequestParams;

/**
 * Serves as its own ChoiceListener and ErrorCallback, so the error dialogs it opens and the
 * choices it reports can route back to it through self.
 */
public class SplashTask extends AsyncTask<Void, Void, Boolean> implements ErrorCallback, ChoiceListener
{
    /**
     * Mode values passed to the constructor. Only MODE_USER runs the promote check; ADMIN, DEMO
     * and PROMOTE each add a mode= suffix to the config URL, and USER adds none.
     */
    public static int MODE_ADMIN = 0;
    public static int MODE_USER = 1;
    public static int MODE_DEMO = 2;
    public static int MODE_PROMOTE = 3;
    private SharedPreferences prefs;
    private String serverUrl;
    private String appId;
    /**
     * Static, so each new SplashTask overwrites it for every instance; launchMainActivity and the
     * background work read whatever value the most recent constructor stored.
     */
    private static int mode;
    private AppConfig splash;
    private Activity activity;
    private String version;
    private String configUrl;
    /**
     * Raw configuration JSON from the server's "Json" key; it stays null when the response leaves
     * that key out, which sends the flow to the cached file.
     */
    private String configJson;
    /**
     * Hash the server sends under "ConfigFileMD5"; without it, doInBackground treats the response
     * as failed.
     */
    private String configMd5;
    private JSONObject appConfig;
    private LoadingDialog progressDialog;
    private ChoiceListener listener;
    /**
     * Set by the isPromoteApp response handler and read by changeSplashScreen; false unless the
     * server answers with status true and promote true.
     */
    private boolean promote = false;
    private String splashUrl;
    private FirebaseAnalytics analytics;
    /**
     * Alias of this, passed as the callback to error dialogs and to the listener.
     */
    private SplashTask self = this;
    /**
     * Outcome code that doInBackground sets and handleResult dispatches on: "A", "P", "S", "001",
     * "MD5_ERR" or "R"; any other non-null value is handled like "S".
     */
    private String status;

    public SplashTask(Activity activity, String serverUrl, String appId, ChoiceListener listener, int mode)
    {
        this.activity = activity;
        this.serverUrl = serverUrl;
        this.listener = listener;
        this.splash = null;
        // Preferences file named by the KEY string resource; it holds the login flags and the last
        // config version for the whole sequence.
        this.prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.appId = appId;
        SplashTask.mode = mode;
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Rebuilds the cached configuration by joining every line of APPCONFIGTXT with no separator,
     * which still parses because JSON ignores newlines between tokens. If nothing has been saved
     * yet, openFileInput throws an IOException; malformed content throws a JSONException.
     */
    public static JSONObject readLocalConfig(Context ctx) throws IOException, JSONException
    {
        StringBuffer fileContent = new StringBuffer("");
        FileInputStream fis = ctx.openFileInput("APPCONFIGTXT");

        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader buffreader = new BufferedReader(isr);

        String readString = buffreader.readLine();
        while (readString != null)
        {
            fileContent.append(readString);
            readString = buffreader.readLine();
        }

        isr.close();

        return new JSONObject(fileContent.toString());
    }

    /**
     * Parses the text before opening the file, so invalid JSON throws without touching the
     * existing cache. The file is then replaced with the re-serialized object, which is also
     * returned for building AppConfig.
     */
    private static JSONObject saveLocalConfig(Context ctx, String rawJson) throws IOException, JSONException
    {
        JSONObject json = new JSONObject(rawJson);
        FileOutputStream outputStream = ctx.openFileOutput("APPCONFIGTXT", Context.MODE_PRIVATE);
        outputStream.write(json.toString().getBytes());
        outputStream.close();

        return json;
    }

    /**
     * Starts MainActivity with the current static mode as the "adminMode" extra, then finishes the
     * splash activity so Back does not return to it.
     */
    private static void launchMainActivity(Activity activity, AppConfig splash)
    {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("adminMode", mode);
        activity.startActivity(i);

        switch (AppUtils.getAppId(activity))
        {

            case "com.zenbetix.demo.appbuilder":
                break;

            case "com.zenbetix.appbuilder.manager":
                break;

            case "com.appone.mobilebuilder.manager":
                break;
        }

        activity.finish();

    }

    /**
     * Return contract: null only when cancelled, and handleResult then does nothing; false for
     * network or fetch failures, which handleResult shows as error "001"; true in every other
     * case, with status telling handleResult what to do.
     */
    @Override
    protected Boolean doInBackground(Void... v)
    {
        if (isCancelled())
        {
            AppUtils.trackEvent("cancelled", "cancelled");
            return null;
        }

        // Chk Network if got no network return
        if (!AppUtils.isOnline(activity)) {
            AppUtils.trackEvent("no network","no network");
            return false;
        }

        // This editor is shared by later stages, so a value put on it is saved only when some
        // later commit runs on the same editor object. The false flag put below is saved, for
        // example, by the commits in the Facebook branch or after a status "A" or "P" config
        // response.
        SharedPreferences.Editor editor = prefs.edit();
        // Revalidates a stored member login only when the flag and both saved credentials are
        // present; otherwise the flag is reset to false.
        if(prefs.getBoolean("HKShop_Member_login",false) && prefs.getString("email",null) != null
                && prefs.getString("memberloginPw",null) != null )
        {
            // Only the single listed app id makes this request; for any other id the saved login
            // flag is left as it was.
            switch (AppUtils.getAppId(activity))
            {

                case "com.zenbetix.retailcompany.hkshopcom":
                    // params
                    RequestParams params = new RequestParams();
                    // Email and password are sent as request parameters, not placed into the URL.
                    params.put("email", prefs.getString("email",""));
                    params.put("password", prefs.getString("memberloginPw",""));

                    String url = serverUrl + "?action=getMemberProfile&email=:email";
                    AppUtils.trackEvent("getHKMemberProfile","getHKMemberProfile");
                    // The request is asynchronous and doInBackground does not wait for it, so the
                    // login flag is updated whenever this handler runs, possibly after the config
                    // stage.
                    new HttpClient().request(url,params, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try
                            {
                                SharedPreferences.Editor editor = prefs.edit();
                                String response = new String(responseBody);
                                AppUtils.trackEvent("memberProfile",response);
                                JSONObject json = new JSONObject(response);
                                //if fail login , then clear the login record
                                if (!json.isNull("member") && !json.getJSONObject("member").isNull("status") ) {
                                    switch (json.getJSONObject("member").getString("status")) {
                                        case "AVAILABLE":
                                            editor.putBoolean("HKShop_Member_login", true);
                                            AppUtils.trackEvent("HKShop_Member_login","true");

                                            break;
                                        case "EXPIRED":
                                            editor.putBoolean("HKShop_Member_login", false);
                                            AppUtils.trackEvent("HKShop_Member_login","false");

                                            break;
                                        case "UNAVAILABLE":
                                            editor.putBoolean("HKShop_Member_login", false);
                                            AppUtils.trackEvent("HKShop_Member_login","false");

                                            break;
                                    }
                                    editor.commit();
                                }
                                else
                                {
                                    AppUtils.clearMemberLogin(editor);
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                // Unparsable responses clear the stored member login too. A
                                // network failure below only shows a toast and leaves the flags
                                // untouched.
                                AppUtils.clearMemberLogin(prefs.edit());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {
                            Toast.makeText(activity, "Please check your network.[member01]", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

            }
        }
        else
        {
            editor.putBoolean("HKShop_Member_login", false);
        }

        // Chk Network if got no network return
        if (!AppUtils.isOnline(activity)) {
            AppUtils.trackEvent("no network","no network");
            return false;
        }

        //fb - getMemberProfile

        if (activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName()) != 0) {
            FacebookSdk.sdkInitialize(activity);
            try {
                // Pauses 100 ms after SDK initialization. If interrupted, it restores the
                // interrupt flag and returns false, which leads to the "001" error dialog.
                java.lang.Thread.sleep(100);
            } catch (InterruptedException e) {
                java.lang.Thread.currentThread().interrupt();
                return false;
            }

            String userId,token,url;
            LoginSession session;
            session = LoginSession.getCurrent();
            Activity mainActivity = activity;
            SharedPreferences storedData = mainActivity.getSharedPreferences(mainActivity.getString(R.string.KEY), Context.MODE_PRIVATE);
            // A null session records KEY_FB_NO_TOKEN. An expired session records nothing and
            // leaves earlier FB values as they are.
            if(session != null) {
                if(!session.isExpired())
                {
                    AppUtils.trackEvent("accessToken","***   "+session.getUserId());
                    // Without a current profile, FB_Login becomes KEY_FB_NO_PROFILE and no member
                    // lookup happens.
                    if(Profile.getCurrentProfile() != null)
                    {
                        if (Profile.getCurrentProfile().getId() != null)
                        {
                            // FB_Login is set only when the profile has an id, but the commit and
                            // the tracking event run either way.
                            editor.putString("FB_Login", App.KEY_FB_HAVE_PROFILE);
                        }
                        editor.commit();
                        AppUtils.trackEvent("FB_Login",App.KEY_FB_HAVE_PROFILE);

                        userId = session.getUserId();
                        token = session.getToken();
                        if(userId != null && token != null ) {
                            AppUtils.trackEvent("getUserId", "" + userId);
                            AppUtils.trackEvent("getToken", "***");
                            // Both branches build the same template; the placeholders are filled
                            // below.
                            switch (AppUtils.getAppId(activity)) {

                                case "com.zenbetix.sports.reformabit":
                                    url = serverUrl + "?action=getMemberProfile&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken";
                                    break;

                                default:
                                    url = serverUrl + "?action=getMemberProfile&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken";
                                    break;
                            }

                            // Fills the placeholders in order, for example serverUrl S, user 42
                            // and token T give S?action=getMemberProfile&appId=<app
                            // id>&loginType=FB&loginId=42&accessToken=T.
                            url = url.replace(":app_id", AppUtils.getAppId(activity));
                            url = url.replace(":loginType","FB");
                            url = url.replace(":loginId", userId);
                            url = url.replace(":accessToken", token);
                            // Logs the URL with every occurrence of the token replaced by ***.
                            AppUtils.trackEvent("url", url.replace(token, "***"));
                            try
                            {
                                // Called inline on this background thread, and its result is used
                                // right away, unlike the HttpClient requests. A missing "status"
                                // only logs, status false clears the FB flags, and status true is
                                // handled by newMember below.
                                JSONObject json = JsonFetcher.fetchJson(url);
                                if (!json.isNull("status"))
                                {
                                    AppUtils.trackEvent("!memberProfile.isNull(status)","true");
                                    if (json.getBoolean("status"))
                                    {
                                        AppUtils.trackEvent("status","true");
                                        // When newMember is present, only the value true changes
                                        // anything: it sets Fb_plus_Member_login false, while
                                        // false stores nothing. When the key is absent, the user
                                        // counts as an existing member and profile fields are
                                        // copied.
                                        if (!json.isNull("newMember"))
                                        {
                                            AppUtils.trackEvent("is NEW MEMBER","true");
                                            if(json.getBoolean("newMember"))
                                            {
                                                editor = storedData.edit();
                                                editor.putBoolean("Fb_plus_Member_login", false);
                                                editor.commit();
                                            }
                                        }
                                        else
                                        {
                                            AppUtils.trackEvent("NOT NEW MEMBER","true");
                                            editor = storedData.edit();
                                            editor.putBoolean("Fb_plus_Member_login", true);
                                            editor.commit();
                                            if(!json.isNull("member"))
                                            {
                                                AppUtils.trackEvent("Login Status","GOT member");
                                                // Each member and info field is copied only when it
                                                // is non-null, and each write is committed on its
                                                // own, so a JSON error partway leaves the earlier
                                                // fields saved.
                                                JSONObject member = json.getJSONObject("member");
                                                if (!member.isNull("id")) {
                                                    AppUtils.trackEvent("Login Status","GOT ID");
                                                    AppUtils.trackEvent("member_id", member.getString("id"));
                                                    editor = storedData.edit();
                                                    editor.putString("Member_id", member.getString("id"));
                                                    editor.commit();
                                                }

                                                if (!member.isNull("status")) {
                                                    // Written through whichever editor the id step left
                                                    // in editor, which is storedData's when an id was
                                                    // present and the shared prefs editor otherwise;
                                                    // both edit the same preferences file.
                                                    editor.putString("Member_status", member.getString("status"));
                                                    editor.commit();
                                                    editor.putBoolean("Fb_plus_Member_login", true);
                                                    editor.commit();
                                                    if (!member.isNull("info"))
                                                    {
                                                        JSONObject info = member.getJSONObject("info");
                                                        if (!info.isNull("name")) {
                                                            AppUtils.trackEvent("name", info.getString("name"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_Name", info.getString("name"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("email")) {
                                                            AppUtils.trackEvent("email", info.getString("email"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_Email", info.getString("email"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("gender")) {
                                                            AppUtils.trackEvent("gender", info.getString("gender"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_Gender", info.getString("gender"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("height")) {
                                                            AppUtils.trackEvent("height", info.getString("height"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_Height", info.getString("height"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("weight")) {
                                                            AppUtils.trackEvent("weight", info.getString("weight"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_Weight",info.getString("weight"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("birthday_year")) {
                                                            AppUtils.trackEvent("birthday", info.getString("birthday_year"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_birth_year",info.getString("birthday_year"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("birthday_month")) {
                                                            AppUtils.trackEvent("birthday", info.getString("birthday_month"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_birth_month",info.getString("birthday_month"));
                                                            editor.commit();
                                                        }
                                                        if (!info.isNull("birthday_day")) {
                                                            AppUtils.trackEvent("birthday", info.getString("birthday_day"));
                                                            editor = storedData.edit();
                                                            editor.putString("Member_birth_day",info.getString("birthday_day"));
                                                            editor.commit();
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                    else
                                    {
                                        AppUtils.trackEvent("ERROR","true");
                                        editor = storedData.edit();
                                        editor.putBoolean("Fb_plus_Member_login", false);
                                        editor.putString("FB_Login",App.KEY_FB_NO_PROFILE);
                                        editor.commit();
                                    }
                                }
                                else
                                {
                                    AppUtils.trackEvent("!memberProfile.isNull(status)","false");
                                }

                            }
                            catch (IOException | JSONException e)
                            {
                                e.printStackTrace();
                                editor = storedData.edit();
                                editor.putBoolean("Fb_plus_Member_login", false);
                                editor.putString("FB_Login",App.KEY_FB_NO_PROFILE);
                                editor.commit();
                                return false;
                            }

                            AppUtils.trackEvent("getMemberProfile end","getMemberProfile end");



                        }
                    }
                    else
                    {
                        editor.putString("FB_Login",App.KEY_FB_NO_PROFILE);
                        editor.commit();
                        AppUtils.trackEvent("FB_Login",App.KEY_FB_NO_PROFILE);
                    }
                }
            }
            else
            {
                editor.putString("FB_Login",App.KEY_FB_NO_TOKEN);
                editor.commit();
                AppUtils.trackEvent("FB_Login",App.KEY_FB_NO_TOKEN);
            }
        }



        // Chk Network if got no network return
        if (!AppUtils.isOnline(activity)) {
            AppUtils.trackEvent("no network","no network");
            return false;
        }

        // Check if need to promote
        switch (AppUtils.getAppId(activity))
        {

            case "com.zenbetix.retailcompany.hkshopcom":
                break;

            case "com.appone.mobilebuilder.manager":
                break;

            case "com.zenbetix.appbuilder.manager":
                break;

            case "com.zenbetix.demo.appbuilder":
                break;

            default:
                if (mode == MODE_USER)
                {
                    RequestParams params = new RequestParams();
                    params.put("appId", appId);

                    String url = serverUrl + "?action=isPromoteApp";
                    AppUtils.trackEvent("isPromoteApp", "isPromoteApp");
                    // Not awaited, like the member request, so promote and splashUrl change only
                    // when this handler runs. If the response has status true but no "promote"
                    // key, getBoolean throws and the catch resets both fields.
                    new HttpClient().request(url, params, new ResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            try
                            {
                                String response = new String(responseBody);
                                AppUtils.trackEvent("isPromoteApp", response);
                                JSONObject json = new JSONObject(response);

                                // A missing or false status leaves promote and splashUrl as they
                                // were, which is false and null unless an earlier response set
                                // them.
                                if (!json.isNull("status"))
                                {
                                    if (json.getBoolean("status"))
                                    {
                                        promote = json.getBoolean("promote");

                                        if (promote)
                                        {
                                            splashUrl = json.getString("splash");
                                        }
                                        else
                                        {
                                            splashUrl = null;
                                        }
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();

                                promote = false;
                                splashUrl = null;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {
                            promote = false;
                            splashUrl = null;
                        }
                    });
                }
                else if (mode == MODE_PROMOTE)
                {
                    promote = false;
                    splashUrl = null;
                }
                else
                {
                    promote = false;
                    splashUrl = null;
                }
        }

        // The listed ids always send version 0. Other apps send the stored version, which status
        // "A" or "P" updates and an MD5 mismatch resets to "0".
        switch (AppUtils.getAppId(activity))
        {
            case "com.zenbetix.demo.appbuilder":
                version = "0";
                break;

            case "com.zenbetix.appbuilder.manager":
                version = "0";
                break;

            case "com.appone.mobilebuilder.manager":
                version = "0";
                break;

            default:
                version = prefs.getString("version", "0");
        }

        // With appId X, version 3 and MODE_DEMO, the URL becomes
        // S?action=getAppConfig&appId=X&version=3&mode=demo, followed by &uuid= and
        // &bundleVersion= below.
        String url = "?action=getAppConfig&appId=:app_id&version=:version";
        configUrl = serverUrl + url;
        configUrl = configUrl.replace(":app_id", appId).replace(":version", version);

        if (mode == MODE_ADMIN)
        {
            configUrl += "&mode=admin";
        }
        else if (mode == MODE_DEMO)
        {
            configUrl += "&mode=demo";
        }
        else if (mode == MODE_PROMOTE)
        {
            configUrl += "&mode=promote";
        }

        configUrl += "&uuid=" + AppUtils.getAndroidId(activity);

        // Add Build Version
        try {
            // Sends the installed versionName with a "v" prefix, for example v1.2. If the package
            // lookup fails, the parameter is simply left out.
            String myVersionName ="v"+activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
            configUrl +="&bundleVersion="+myVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        AppUtils.trackEvent("getAppConfig", configUrl);

        if (AppUtils.isOnline(activity))
        {
            try
            {
                // Called inline; a null result is handled like a connection error and returns
                // false.
                appConfig = JsonFetcher.fetchJson(configUrl);

                if (appConfig == null)
                {
                    // Connect Error
                    return false;
                }

                // Each field is taken only when present. A missing Version keeps the version that
                // was requested, so saving it below leaves the stored value unchanged.
                if (!appConfig.isNull("Version"))
                {
                    version = appConfig.getString("Version");
                }

                if (!appConfig.isNull("Json"))
                {
                    configJson = appConfig.getString("Json");
                }

                if (!appConfig.isNull("ConfigFileMD5"))
                {
                    configMd5 = appConfig.getString("ConfigFileMD5");
                }

                if (!appConfig.isNull("Status"))
                {
                    status = appConfig.getString("Status");
                }
            }
            catch (IOException | JSONException e)
            {
                e.printStackTrace();

                // Connect Error
                return false;
            }

            // Missing Status or MD5 sets status to "S" but returns false, and because the false
            // branch of handleResult ignores status, the user sees "001" rather than "S".
            if(status == null || configMd5 == null)
            {
                status = "S";
                return false;
            }

            // "A" and "P" both save the version and load a configuration; handleResult then shows
            // the splash for "A" and the "P" error dialog for "P". Any other status becomes "S".
            switch (status)
            {
                case "A":
                case "P":
                {
                    // Saved before the configuration is verified; an MD5 mismatch below overwrites
                    // it with "0".
                    editor.putString("version", version);
                    editor.commit();

                    // When the response carries no Json, the file written by an earlier
                    // saveLocalConfig is used. A missing or unreadable cache is logged to Firebase
                    // Analytics and turns into status "S".
                    if (configJson == null)
                    {
                        AppUtils.trackEvent("FirstSplashActivity: ", "Read Local");

                        try
                        {
                            splash = new AppConfig(readLocalConfig(activity), activity, mode);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("Action", "Exception");
                            params.putString("Content", e.getMessage());
                            params.putBoolean("Status", false);
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                            //show Error
                            status = "S";
                            return true;
                        }

                        return true;
                    }

                    // Compares the hex MD5 of the received string with the server's value using
                    // case-sensitive equals, so the two must use the same letter case to match.
                    String md5Hex = AppUtils.md5Hex(configJson);
                    if (md5Hex.equals(configMd5))
                    {
                        AppUtils.trackEvent("FirstSplashActivity: ", "MD5 Match");
                        AppUtils.trackEvent("FirstSplashActivity: ", "Read Online");

                        try
                        {
                            // The file is written before AppConfig is built, so the cache is
                            // updated even if the AppConfig constructor then throws.
                            splash = new AppConfig(saveLocalConfig(activity, configJson), activity, mode);

                            // If API Url is changed, go back to FirstSplashActivity
                            if (splash.apiUrlChanged)
                            {
                                switch (AppUtils.getAppId(activity))
                                {
                                    case "com.zenbetix.demo.appbuilder":
                                    case "com.zenbetix.appbuilder.manager":
                                    case "com.appone.mobilebuilder.manager":
                                        break;

                                    default:
                                        AppUtils.trackEvent("API Changed!", "Go back to FirstSplashActivity");
                                        status = "R";
                                        return true;
                                }
                            }

                            return true;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("Action", "Exception");
                            params.putString("Content", e.getMessage());
                            params.putBoolean("Status", false);
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            status = "S";
                            return true;
                        }
                    }
                    else
                    {
                        AppUtils.trackEvent("FirstSplashActivity: ", "MD5 Not Match");

                        // Resetting the stored version to "0" makes the next run request the
                        // config with version=0.
                        status = "MD5_ERR";
                        editor.putString("version", "0");
                        editor.commit();
                        return true;
                    }

                }
                default:
                {
                    status = "S";
                    return true;
                }
            }

        }
        else
        {
            // Suspend
            AppUtils.trackEvent("suspend", "suspend");

            status = "001";
            return true;
        }
    }

    /**
     * Runs on the UI thread after doInBackground and passes the result to handleResult.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }

    /**
     * Required by ChoiceListener and does nothing here; this task only sends choices to its
     * listener.
     */
    @Override
    public void onChoice(ChoiceListener notify, String splash, String uid)
    {
    }

    /**
     * Reports the splash choice to the listener. The early return happens only when all five
     * values are null at once. On the "A" path splash is set, because both config-loading branches
     * that return with status "A" assign it.
     */
    @Override
    public void changeSplashScreen()
    {
        AppUtils.trackEvent("change splash screen", "checking");
        if (activity == null && listener == null && self == null && this.splash == null && splashUrl == null)
        {
            return;
        }

        // With promote set, the listener gets the config's splash plus the promotional splashUrl;
        // if splash is null, nothing is reported.
        if (promote)
        {
            if (this.splash != null)
            {
                this.listener.onChoice(self, this.splash.getSplash(), splashUrl);
            }
        }
        else
        {
            // Without promotion, the listed app id always reports "APP_SPLASH", demo mode reports
            // nulls, and every other case reports the config's splash.
            switch (AppUtils.getAppId(activity))
            {
                case "com.zenbetix.retailcompany.hkshopcom":

                    listener.onChoice(self, "APP_SPLASH", null);

                    break;

                default:
                    if (mode == MODE_DEMO)
                    {
                        // Jump to Normal Path
                        listener.onChoice(this, null, null);
                        return;
                    }

                    // Jump to Normal Path
                    listener.onChoice(self, this.splash.getSplash(), null);

            }

        }
    }


    /**
     * Maps the background result to UI actions. Null (cancelled) does nothing and leaves any
     * dialog open. False closes the dialog and shows "001". True dispatches on status.
     */
    protected void handleResult(Boolean result)
    {
        // Calls the base AsyncTask onPostExecute directly, since onPostExecute here is overridden
        // to call this method.
        super.onPostExecute(result);

        if (activity == null)
        {
            return;
        }

        if (result == null)
        {
            return;
        }
        else if (result == true)
        {
            // A true result with no status is shown the same way as a connection failure, as
            // "001".
            if (status == null)
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }

                AppUtils.showErrorDialog(activity, "001", self);

                AppUtils.trackEvent("appStatus", "IS NULL");
                return;
            }

            switch (status)
            {
                case "A":
                    changeSplashScreen();
                    break;

                case "P":
                    // The config was loaded and the version saved, but a "P" error dialog is shown
                    // instead of the splash.
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    AppUtils.showErrorDialog(activity, "P", self);
                    break;

                case "S":
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    AppUtils.showErrorDialog(activity, "S", self);
                    break;

                case "001":
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    status = "001";
                    AppUtils.showErrorDialog(activity, "001", self);
                    break;

                case "MD5_ERR":
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    AppUtils.showErrorDialog(activity, "MD5_ERR", self);
                    break;

                // Recreating the activity restarts the splash screen after the configuration
                // reported a changed API URL.
                case "R":
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    activity.recreate();
                    break;

                // Unrecognized status codes fall back to the "S" error dialog.
                default:
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }

                    AppUtils.showErrorDialog(activity, "S", self);
                    break;
            }
        }
        else
        {
            // The false result covers no network, fetch or parse errors, a missing status or MD5,
            // and an interrupted wait.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.cancel();
            }

            AppUtils.showErrorDialog(activity, "001", self);

            AppUtils.trackEvent("appStatus", "IS NULL");
        }
    }

    /**
     * Runs on the UI thread before doInBackground. The dialog is created either way but shown only
     * for a live activity and an uncancelled task, which is why later code checks isShowing before
     * cancelling. Any exception is swallowed, so the task still runs without a dialog.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        try
        {
            progressDialog = new LoadingDialog(activity, "splash", null);

            if (activity != null && !activity.isFinishing())
            {
                if (!isCancelled())
                {
                    progressDialog.show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the loading dialog if it is still up, then opens MainActivity and finishes the splash
     * activity, whatever status was reached.
     */
    @Override
    public void onDismiss()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }

        launchMainActivity(activity, splash);
    }
}
