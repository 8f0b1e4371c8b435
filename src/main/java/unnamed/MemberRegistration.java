/*
 * Sends a member's profile to the server and reports the outcome to a BooleanCallback.
 * RegisterMemberTask shows a non-cancelable loading dialog in onPreExecute. In doInBackground it
 * packs the constructor's profile fields into a JSON string and posts it with the current
 * LoginSession's login id and access token. The response handler stores the server's status in the
 * shared result field, or null on a JSON or network failure. onPostExecute closes the dialog and
 * calls the callback only with a non-null value.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenbetix.como.library.App;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.RequestParams;

/**
 * 会员资料提交任务
 */

public class MemberRegistration {

    /**
     * All inputs come through the constructor, so execute is called without parameters.
     */
    public static class RegisterMemberTask extends AsyncTask {
        LoadingDialog2 progressDialog;
        /**
         * Three-state outcome shared by doInBackground and the response handler: true, false taken
         * from the server's status, or null for any failure. The callback is skipped when the
         * value is null.
         */
        Boolean result;
        Activity activity;
        BooleanCallback callback;
        private String name;
        private String gender;
        private int birthYear;
        private int birthMonth;
        private int birthDay;
        private String height;
        private String weight;
        private String email;


        // 注册过程初始化
        public RegisterMemberTask(Activity activity, BooleanCallback callback,
                                  String name, String gender,
                                  int birthYear, int birthMonth, int birthDay,
                                  String height, String weight,
                                  String email) {

            this.activity = activity;
            this.callback = callback;
            this.name = name;
            this.gender = gender;
            this.birthYear = birthYear;
            this.birthMonth = birthMonth;
            this.birthDay = birthDay;
            this.height = height;
            this.weight = weight;
            this.email = email;
        }

        @Override
        protected Object doInBackground(Object[] voids) {

            // Starts as true, so a reply without a status field leaves the outcome true.
            result = true;
            //将数据加入JSON中
            JSONObject json = new JSONObject();
            try {
                json.put("name", name);
                json.put("gender", gender);
                // The birth date goes as three separate integer fields, while height and weight
                // are sent as strings.
                json.put("birthday_year", birthYear);
                json.put("birthday_month", birthMonth);
                json.put("birthday_day", birthDay);
                json.put("height", height);
                json.put("weight", weight);
                json.put("email", email);

                // Without a session there is no login id or token to send, so result becomes null
                // and the callback is not called.
                LoginSession loginSession = LoginSession.getInstance();
                if (loginSession != null) {
                    RequestParams params = new RequestParams();
                    params.put("appId", AppUtils.getAppId(this.activity));
                    params.put("loginType", "FB");
                    params.put("loginId", loginSession.getLoginId());
                    params.put("accessToken", loginSession.getAccessToken());
                    // The whole profile travels as one JSON string in the memberInfo parameter,
                    // not as separate form fields.
                    params.put("memberInfo", json.toString());

                    HttpClient client = new HttpClient();
                    String url;

                    // The listed id falls through to default, so every app id posts to serverHost
                    // with action updateMemberProfile.
                    switch (AppUtils.getAppId(this.activity)) {
                        case "com.example.sports.fitness":
                        default:
                            url = App.serverHost + "?action=updateMemberProfile";
                    }
                    AppUtils.trackEvent("updateMemberProfileregisterMember_url", url);

                    client.post(url, params, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // Decodes the body with the platform default charset.
                                String response = new String(responseBody);
                                AppUtils.trackEvent("memberProfile", response);

                                JSONObject memberProfile = new JSONObject(response);
                                // A missing or null status leaves result unchanged.
                                if (!memberProfile.isNull("status")) {
                                    AppUtils.trackEvent("!memberProfile.isNull(status)", "true");
                                    RegisterMemberTask.this.result = memberProfile.getBoolean("status");
                                } else {
                                    AppUtils.trackEvent("!memberProfile.isNull(status)", "false");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RegisterMemberTask.this.result = null;
                            }
                            AppUtils.trackEvent("getMemberProfile end", "getMemberProfile end");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Shows a toast through the task's activity and marks the outcome as a
                            // failure.
                            Toast.makeText(RegisterMemberTask.this.activity, "Please check your network.[member01]", Toast.LENGTH_SHORT).show();
                            RegisterMemberTask.this.result = null;
                        }
                    });
                } else {
                    this.result = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            // Returns result as the field stands when this method ends; onPostExecute receives
            // that value.
            return result;
        }

        @Override
        protected void onPostExecute(Object bool) {
            super.onPostExecute(bool);

            if (this.activity != null) {
                // progressDialog is set in onPreExecute, which AsyncTask runs before
                // doInBackground and onPostExecute.
                this.progressDialog.cancel();
                if (bool != null) {
                    this.callback.onResult((Boolean) bool);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog = new LoadingDialog2(this.activity, 5).setMessage("Loading");
            // Only the listed app id recolours the progress bar; other ids keep the dialog's
            // default colour.
            switch (AppUtils.getAppId(this.activity)) {
                case "com.example.sports.fitness":
                    this.progressDialog.getProgressHelper().setBarColor(ColorUtils.getColor(this.activity, R.color.text_reformabit));
                    break;
                default:
            }
            this.progressDialog.show();
            // Made non-cancelable so the user cannot close it while the request runs; only
            // onPostExecute cancels it.
            this.progressDialog.setCancelable(false);
        }
    }

}
