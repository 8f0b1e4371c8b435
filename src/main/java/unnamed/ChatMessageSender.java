/*
 * Posts a text chat message to the server's addChat action as soon as the object is built, but
 * only when the device is online. The form fields differ by whether prefs holds a "Member_id". The
 * async response handler owns the loading dialog: onStart creates and shows it, and onSuccess and
 * onFailure cancel it. onSuccess then runs the SendCallback, while onFailure shows a localized
 * toast. When offline, no request is made and neither the callback nor a toast runs.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenbetix.como.library.App;

import org.apache.http.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

class ChatMessageSender {
    /**
     * Assigned in the handler's onStart and read by onSuccess and onFailure to dismiss it.
     */
    LoadingDialog progressDialog;
    private SendCallback callback;
    private SharedPreferences prefs;
    private String message;
    private int videoId;
    private String appPath;
    private boolean sent;

    public ChatMessageSender(Activity activity,
                         SendCallback callback,
                         SharedPreferences prefs,
                         String message,
                         int videoId,
                         String appPath) {
        this.callback = callback;
        this.prefs = prefs;
        this.message = message;
        this.videoId = videoId;
        this.appPath = appPath;

        // When offline, the constructor ends here without any user feedback.
        if (AppUtils.isOnline(activity)) {
            RequestParams params = new RequestParams();

            // With a stored member id, the sender is identified by loginId; without one,
            // NavigationName, a fixed "HKD" currency and an optional AppPath are sent instead.
            if (prefs.getString("Member_id", null) != null) {
                params.put("loginType", "FB");
                params.put("loginId", prefs.getString("Member_id", "000000"));
                // The server receives the name that App.preferenceStore maps to videoId, not the
                // int itself.
                params.put("videoId", App.preferenceStore.getName(videoId));
                params.put("uuid", AppUtils.getAndroidId(activity));
                params.put("MessageEditText", message);
            } else {
                params.put("OrderCurrency", "HKD");

                params.put("NavigationName", App.preferenceStore.getName(videoId));
                params.put("MessageEditText", message);
                params.put("uuid", AppUtils.getAndroidId(activity));
                // AppPath is left out entirely when null rather than sent empty.
                if (appPath != null) {
                    params.put("AppPath", appPath);
                }
            }

            String requestUrl = App.serverHost + "?action=addChat&appId=:app_id";
            // The ":app_id" placeholder becomes App.appVersionName, so a version "v" gives
            // "...?action=addChat&appId=v".
            requestUrl = requestUrl.replace(":app_id", App.appVersionName);

            new AsyncHttpClient().post(requestUrl, params, new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // The callback runs, and sent becomes true, only when both activity and
                    // callback are non-null.
                    if (activity != null && callback != null) {
                        callback.onSuccess();
                        sent = true;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    if (activity != null) {
                        // The failure text is looked up under "@cs_toast_fail" for the language
                        // read from prefs.
                        Toast.makeText(activity, App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onStart() {
                    // A new dialog is built for every request, styled by App.themeConfig.
                    progressDialog = new LoadingDialog(activity, "talkdialog", App.themeConfig);

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onRetry(int retry) {

                }
            });
        }
    }
}
