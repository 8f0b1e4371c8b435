/*
 * Runs a demo login off the UI thread. onPreExecute shows a non-cancelable loading dialog,
 * doInBackground posts the Base64-encoded e-mail:password pair and turns the JSON reply into a
 * DemoAppList, and onPostExecute either shows a retry toast or opens ManagerActivity with the list
 * and apiUrl. The e-mail is also stored in the preferences file named by R.string.KEY.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dralevan.FirstStage.ManagerActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask {
    private DemoAppList result;
    private Activity activity;
    private String loginUrl;
    private String email;
    private String password;
    private LoadingDialog2 progress;
    private String apiUrl;

    public LoginTask(Activity activity, String email, String password, String apiUrl) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.apiUrl = apiUrl;
        this.progress = new LoadingDialog2(activity, 5).setTitleText("Loading");
        this.progress.setCancelable(false);
    }

    protected DemoAppList doLogin(Void... voidArr) {
        String combined = this.email + ":" + this.password;
        DemoAppList configObject = null;
        try {
            combined = Base64Encoder.encode(combined.getBytes("UTF-8"));
            loginUrl = apiUrl + "?action=demoLogin";
            // the credentials go in the POST body, not in the URL that servers and proxies log
            String loginData = "data=:login_data&email=:email";
            // URL-encoding is needed because Base64 output can hold '+', '/' and '=', which have
            // meaning in a form body.
            loginData = loginData.replace(":login_data", URLEncoder.encode(combined, "UTF-8"));
            loginData = loginData.replace(":email", URLEncoder.encode(this.email, "UTF-8"));
            SharedPreferences.Editor sharePrefEditor = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE).edit();
            sharePrefEditor.putString("loginEdit", this.email);
            sharePrefEditor.remove("passwordEdit"); // the password is not kept: the login screen fills in the e-mail only
            sharePrefEditor.commit();
            this.result = null;
            // When offline no request is made, configObject stays null and handleResult shows the
            // retry toast.
            if (AppUtils.isOnline((Context) activity)) {
                // The request body carries the encoded credentials, so only the endpoint is logged
                AppUtils.trackEvent("urlLogin", apiUrl);
                final JSONObject json = JsonFetcher.postJson(loginUrl, loginData);
                // isNull is true both when data is missing and when it is JSON null, and either
                // case counts as a failed login.
                if (json.isNull("data")) {
                    configObject = null;
                } else {
                    configObject = new DemoAppList(json, apiUrl, activity);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        this.result = configObject;
        return configObject;
    }

    protected void handleResult(DemoAppList result) {
        super.onPostExecute(result);
        if (this.activity != null) {
            progress.dismiss();
            // The network is checked again here, so a login that succeeded but lost the connection
            // before this point still shows the toast.
            if (result == null || isCancelled() || !AppUtils.isOnline((Context) activity)) {
                Toast.makeText(this.activity, "Please try again", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(activity, ManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("DemoListObject", this.result);
                bundle.putString("apiUrl", apiUrl);
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
                progress.dismiss();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doLogin();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((DemoAppList) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress.show();
    }
}
