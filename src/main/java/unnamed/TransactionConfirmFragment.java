/*
 * Third step of a shop transaction: shows the customer, date and amount for review and submits the
 * transaction to the server. The data arrives through setTransactionData before the fragment is
 * shown, and a recreated instance, which lacks it, backs out as the amount screen does. The
 * confirm button runs a SubmitTransactionTask. Its onPreExecute shows a blocking loading dialog,
 * doInBackground posts the request, and onPostExecute closes the dialog and pushes a
 * TransactionSuccessFragment if the server reported success. The cancel button hands control to
 * the activity's back handling.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.RequestParams;

public class TransactionConfirmFragment extends ToolbarFragment {
    /**
     * amount holds the text produced by the amount screen, such as "12.5".
     */
    private String customerId, customerName, amount;
    private View confirmView;
    private SharedPreferences prefs;
    private String logTag = getClass().getSimpleName();

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        confirmView = inflater.inflate(R.layout.hkshop_confirm_transaction, container, false);
        return confirmView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setTransactionData(String customerId, String customerName, String amount) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.amount = amount;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // A recreated instance has no transaction data, because none is saved, so it leaves at
        // once.
        if (savedInstance != null) {
            getActivity().onBackPressed();
        } else {
            if (App.themeConfig != null) {
                applyTheme(confirmView, App.themeConfig, title);
            }
            ((TextView) confirmView.findViewById(R.id.confirm)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirmation_title"));
            ((TextView) confirmView.findViewById(R.id.confirm_text)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirmation_instruction"));

            ((TextView) confirmView.findViewById(R.id.shop_name)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_name"));
            ((TextView) confirmView.findViewById(R.id.shop_name_field)).setText(!AppUtils.getLanguage(prefs).contains("en") && AppUtils.getLanguage(prefs).contains("zh") ? prefs.getString("vendorNameZH", "My Shop") : prefs.getString("vendorNameEN", "My Shop"));

            ((TextView) confirmView.findViewById(R.id.customer_name)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_customer_name"));
            ((TextView) confirmView.findViewById(R.id.customer_name_field)).setText(customerName);

            ((TextView) confirmView.findViewById(R.id.customer_id)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_customer_id"));
            ((TextView) confirmView.findViewById(R.id.customer_id_field)).setText(customerId);

            ((TextView) confirmView.findViewById(R.id.transaction_date)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_transaction_date"));
            // The English locale fixes the pattern and digits; the date is taken when the screen
            // is shown, not when the transaction is submitted.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            ((TextView) confirmView.findViewById(R.id.transaction_date_field)).setText(df.format(new Date()));

            ((TextView) confirmView.findViewById(R.id.transcation_amount)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_transaction_amount"));
            ((TextView) confirmView.findViewById(R.id.transcation_amount_field)).setText(prefs.getString("currency", "HKD") + " " + amount);

            FButton submitButton = (FButton) confirmView.findViewById(R.id.transaction_confirm_button);
            submitButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirmation_confirm_button"));
            submitButton.setShadowEnabled(false);
            submitButton.setButtonColor(ContextCompat.getColor(getActivity(),R.color.shop_blue));
            submitButton.setCornerRadius(0);
            submitButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            submitButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // All three values must be set; otherwise a tap does nothing.
                    if (customerId != null && customerName != null && amount != null) {
                        // The member id comes from preferences and is an empty string if none is
                        // stored; the currency uses the same "HKD" default as the displayed
                        // amount.
                        SubmitTransactionTask submitTransactionTask = new SubmitTransactionTask(prefs.getString("memberID", ""), customerId, customerName, amount, prefs.getString("currency", "HKD"));
                        submitTransactionTask.execute();
                    }
                }
            });


            FButton cancelButton = (FButton) confirmView.findViewById(R.id.transaction_back_button);
            cancelButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirmation_cancel_button"));
            cancelButton.setShadowEnabled(false);
            // The secondary colour comes from the theme when one is loaded; otherwise the button
            // keeps its default colour.
            if (App.themeConfig != null)
                cancelButton.setButtonColor(App.themeConfig.getColor("Button_Sec"));
            cancelButton.setCornerRadius(0);
            cancelButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            cancelButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Going back sends nothing to the server.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * A raw AsyncTask whose Object result is a Boolean; doInBackground and onPostExecute hand the
     * typed work to submitTransaction and showResult.
     */
    public class SubmitTransactionTask extends AsyncTask {
        private SharedPreferences prefs;
        /**
         * Result of the request; it is set to true at the start of each submission and cleared by
         * each failure path below.
         */
        private boolean success;
        /**
         * Created in onPreExecute and cancelled in showResult once the fragment still has an
         * activity.
         */
        LoadingDialog2 progressDialog;
        private String logTag = getClass().getSimpleName();
        /**
         * pcId and pcName are the customer id and name from the confirm screen, sent under the
         * keys pcID and pcName.
         */
        private String memberId, pcId, pcName, amount, currency;

        public SubmitTransactionTask(String memberId, String pcId, String pcName, String amount, String currency) {
            this.memberId = memberId;
            this.pcId = pcId;
            this.pcName = pcName;
            this.amount = amount;
            this.currency = currency;
        }

        protected Boolean submitTransaction(Object[] params) {
            success = true;
            // Preferences are opened again here for the response handler, which clears the stored
            // login flag on a bad reply.
            prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The request is built only when every transaction field is non-null.
                    if (memberId != null && pcId != null && pcName != null && amount != null) {
                        if (currency != null) {
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("memberID", memberId);
                            requestParams.put("pcID", pcId);
                            requestParams.put("pcName", pcName);
                            requestParams.put("amount", amount);
                            requestParams.put("currency", currency);

                            // The action is selected by a query parameter on the shared server
                            // host.
                            String apiUrl = App.serverHost + "?action=newTransaction";

                            HttpClient client = new HttpClient();
                            client.post(apiUrl, requestParams, new ResponseHandler() {
                                // onSuccess
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    JSONObject resultJSONObject;
                                    try {
                                        // The body is decoded with the platform's default charset
                                        // before parsing.
                                        String jsonStr = new String(response);
                                        AppUtils.trackEvent("newTransaction", jsonStr);

                                        resultJSONObject = new JSONObject(jsonStr);

                                        SharedPreferences.Editor e = prefs.edit();

                                        // A reply with a status field decides the outcome
                                        // directly; a reply without one, or one that is not JSON,
                                        // is handled as a lost session.
                                        if (!resultJSONObject.isNull("status")) {
                                            // getBoolean accepts a JSON boolean or the strings
                                            // "true" and "false"; any other value throws a
                                            // JSONException and takes the logout path below.
                                            success = resultJSONObject.getBoolean("status");
                                            if (success) {
                                                AppUtils.trackEvent("newTransaction Status", success + "");
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() { // the request runs on the task's thread
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_fail"), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                success = false;
                                            }
                                        } else {
                                            AppUtils.trackEvent("!memberProfile.isNull(status)", "" + false);
                                            // login out
                                            e.putBoolean("HKShop_Member_login", false);
                                            // commit writes the logout flag synchronously, before
                                            // success is cleared.
                                            e.commit();
                                            success = false;
                                        }

                                    } catch (JSONException e) {
                                        // Malformed JSON is handled like a missing status: the
                                        // stored login flag is cleared.
                                        e.printStackTrace();
                                        SharedPreferences.Editor e1 = prefs.edit();
                                        // login out
                                        e1.putBoolean("HKShop_Member_login", false);
                                        e1.commit();
                                        success = false;
                                    }
                                    AppUtils.trackEvent("getMemberProfile end", "getMemberProfile end");
                                }

                                // onFailure
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // An HTTP or network failure keeps the login flag and only
                                    // shows a network warning.
                                    success = false;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Please check your network.[member01]", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            };

            // run() executes the body directly on the thread that doInBackground runs on.
            thread.run();
            try {
                thread.join();
            } catch (InterruptedException e) {
                success = false;
                e.printStackTrace();
            }
            // The value success holds at this point becomes the task result that onPostExecute
            // receives.
            return success;
        }

        protected void showResult(Boolean success) {
            super.onPostExecute(success);

            // A detached fragment skips both the dialog and the navigation, since both need the
            // activity.
            if (getActivity() != null) {
                progressDialog.cancel();
                // Only a reported success moves on; on failure the user stays on this screen.
                if (success) {
                    TransactionSuccessFragment successFragment = new TransactionSuccessFragment();
                    successFragment.setTitle(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_success_title_name"));
                    // The arguments go in the order amount, name, id, which is the order of
                    // setReceiptData's parameters.
                    successFragment.setReceiptData(amount, pcName, pcId);
                    NavigationListener parentActivity = (NavigationListener) getActivity();
                    if (parentActivity != null) {
                        parentActivity.onNavigate(true, successFragment, 0);
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitTransaction(params);
        }

        @Override
        protected void onPostExecute(Object success) {
            showResult((Boolean)success);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog2(getActivity(), 5).setTitleText("Loading");
            progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(),R.color.shop_blue));
            progressDialog.show();
            // Not cancelable, so a back press cannot dismiss it while the request runs.
            progressDialog.setCancelable(false);
        }
    }

}
