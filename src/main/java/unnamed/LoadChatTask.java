/*
 * Fetches the chat history from the server and publishes it through App.chatMessages.
 * doInBackground builds request parameters from the stored Member_id, sends a getChat request and
 * returns the MessageList parsed from the response's data array. onPostExecute passes the result
 * to handleResult, which closes the loading dialog if it is showing, stores a non-null result
 * globally, calls a one-shot ResultCallback and asks App.chatAdapter to refresh once for each
 * Reloadable given. The two constructors choose between the Reloadable path and the callback path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenbetix.como.library.App;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.RequestParams;

public class LoadChatTask extends AsyncTask<Void, Void, MessageList> {
    private ResultCallback listener;
    private Activity activity;
    private LoadingDialog2 progressDialog;
    private String uuid;
    private String nav;
    private Reloadable onLoaded;
    private Reloadable onLoadedExtra;
    private MessageList history;

    /**
     * Used when the adapter and the item decoration should each reload after a successful load;
     * listener stays null.
     */
    public LoadChatTask(Activity parentActivity, String uuid, String nav, Reloadable adapter, Reloadable itemDecoration) {
        this.activity = parentActivity;
        this.uuid = uuid;
        this.nav = nav;
        this.onLoaded = adapter;
        this.onLoadedExtra = itemDecoration;
    }

    /**
     * Used when the caller wants the result through a callback; both Reloadables stay null, so no
     * refresh happens.
     */
    public LoadChatTask(Activity activity, ResultCallback listener, String uuid, String nav) {
        this.activity = activity;
        this.listener = listener;
        this.uuid = uuid;
        this.nav = nav;
    }

    @Override
    protected MessageList doInBackground(Void... unused) {
        SharedPreferences sp = activity.getSharedPreferences
                (activity.getString(R.string.KEY), Context.MODE_PRIVATE);

        RequestParams p = new RequestParams();
        // A stored Member_id switches the request to an FB-type login; without one, the uuid is
        // sent with loginType uuid.
        if (sp.getString("Member_id", null) != null) {
            String packageName = AppUtils.getAppId(activity);
            // One package id gets a shorter parameter set without uuid or nav; every other app id
            // also sends uuid and nav.
            switch (packageName) {
                case "com.zenbetix.sports.reformabit":
                    p.put("loginType", "FB");
                    p.put("loginId", sp.getString("Member_id", "000000"));
                    p.put("accessToken", "");
                    break;
                default:
                    p.put("uuid", uuid);
                    p.put("loginType", "FB");
                    p.put("loginId", sp.getString("Member_id", ""));
                    p.put("accessToken", "000");
                    p.put("nav", nav);
                    break;
            }
        } else {
            p.put("uuid", uuid);
            p.put("loginType", "uuid");
            p.put("nav", nav);
        }

        // 把完整網址變出來
        String apiUrl = App.serverHost + "?action=getChat&appId=:app_id";
        apiUrl = apiUrl.replace(":app_id", App.appVersionName);
        AppUtils.trackEvent("api", apiUrl);


        new HttpClient().get(apiUrl, p, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String strContent = new String(responseBody);

                try {
                    JSONObject json = new JSONObject(strContent);
                    JSONArray list = (JSONArray) json.get("data");

                    // Only a successful parse replaces history; a JSON error sets it to null, and
                    // the failure callback leaves it unchanged.
                    history = new MessageList(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                    history = null;
                }
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        // Returns the history field, which stays null unless onSuccess has assigned it.
        return history;
    }   //  doInBackground


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (activity != null) {
                // The dialog carries the message Loading and is made non-cancelable.
                progressDialog = new LoadingDialog2(activity, 5).setMessage("Loading");
                progressDialog.setCancelable(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(MessageList result) {
        handleResult(result);
    }

    protected void handleResult(MessageList result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // A null result leaves App.chatMessages and the adapter as they were.
        if (result != null) {
            App.chatMessages = result;
            if (listener != null) {
                // The listener is cleared after the call, so it fires once per task.
                listener.onResult(result);
                listener = null;
            }
            // Each Reloadable triggers its own refresh, so the adapter redraws twice when both are
            // set.
            if (onLoaded != null && App.chatAdapter != null) {
                App.chatAdapter.refresh(onLoaded);
            }
            if (onLoadedExtra != null && App.chatAdapter != null) {
                App.chatAdapter.refresh(onLoadedExtra);
            }
        }
    }

}
