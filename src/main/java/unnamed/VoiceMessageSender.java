/*
 * Uploads a recorded audio clip as a chat message as soon as the object is built, but only when
 * the device is online. The clip is sent as a multipart file part named "voice.mp3", and the
 * message text is always "[Audio]". The form fields depend on whether prefs holds a "Member_id".
 * The response handler manages the loading dialog. On success it shows a short toast, logs the
 * response with AppUtils.trackEvent and runs the SendCallback; on failure it shows a localized
 * toast.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenbetix.como.library.App;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.apache.http.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

class VoiceMessageSender {
    /**
     * Created in onStart and cancelled by onSuccess or onFailure.
     */
    LoadingDialog progressDialog;
    private SendCallback callback;
    private SharedPreferences prefs;
    /**
     * Wrapped in a ByteArrayInputStream when building the upload.
     */
    private byte[] audio;
    private int videoId;
    private String label;

    public VoiceMessageSender(Activity activity,
                         SendCallback callback,
                         SharedPreferences prefs,
                         byte[] audio,
                         int videoId,
                         String label) {
        this.callback = callback;
        this.prefs = prefs;
        this.audio = audio;
        this.videoId = videoId;
        this.label = label;

        // When offline, nothing is sent and no callback or toast follows.
        if (AppUtils.isOnline(activity)) {
            RequestParams params = new RequestParams();

            // Both branches attach the audio. Members are identified by loginId and the mapped
            // videoId, and others by NavigationName.
            if (prefs.getString("Member_id", null) != null) {
                params.put("audio", new ByteArrayInputStream(audio), "voice.mp3");
                params.put("loginType", "FB");
                params.put("uuid", AppUtils.getAndroidId(activity));
                params.put("loginId", prefs.getString("Member_id", "000"));
                // The name that App.preferenceStore maps to videoId is sent, not the int.
                params.put("videoId", App.preferenceStore.getName(videoId));
            } else {
                params.put("audio", new ByteArrayInputStream(audio), "voice.mp3");
                params.put("NavigationName", App.preferenceStore.getName(videoId));
                params.put("uuid", AppUtils.getAndroidId(activity));
            }

            // Every voice post carries "[Audio]" as its message text, whichever branch ran.
            params.put("MessageEditText", "[Audio]");

            String requestUrl = App.serverHost + "?action=addChat&appId=:app_id";

            // Replaces the ":app_id" placeholder with App.appVersionName to finish the URL.
            requestUrl = requestUrl.replace(":app_id", App.appVersionName);
            new AsyncHttpClient().post(requestUrl, params, new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // The toast, the tracking and the callback all run only when both activity and
                    // callback are non-null.
                    if (activity != null && callback != null) {
                        Toast.makeText(activity,
                                "SENT_VOICE",
                                Toast.LENGTH_SHORT).show();
                        // Logs the status, headers and body joined by two spaces, for example "200
                        // [..]  body", with the body decoded in the platform's default charset.
                        AppUtils.trackEvent("onSuccess",
                                statusCode + "  " + Arrays.toString(headers) + "  " + new String(responseBody));
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    // The failure text is looked up under "@cs_toast_fail" for the language read
                    // from prefs.
                    if (activity != null) {
                        Toast.makeText(activity,
                                App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@cs_toast_fail"),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onStart() {
                    // A new themed dialog is created for each request and shown at once.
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
