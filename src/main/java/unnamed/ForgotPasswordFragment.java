/*
 * Shows a localized reset-password form and, for a user not yet logged in as a member, sends the
 * entered email and the current language to the server's memberResetPassword action. onCreate
 * loads the shared preferences that onActivityCreated and the task later read for the language and
 * the member-login flag, so it has to run first. The submit handler checks the input and starts
 * ResetPasswordTask. That task shows a loading dialog, posts the request in the background, and
 * then turns the same dialog into a success or coded failure message. An instance restored from
 * saved state closes itself through the back action instead of being rebuilt.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.loopj.android.http.RequestParams;

public class ForgotPasswordFragment extends ToolbarFragment {
	/**
	 * Preferences opened under the app's KEY string; read for the display language and for the
	 * HKShop_Member_login flag.
	 */
	private SharedPreferences p;
	/**
	 * Root view kept from onCreateView so onActivityCreated can look up and fill its widgets.
	 */
	private View view;
	private EditText loginEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hkshop_login_forgotpw, container,false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN shifts the window up rather than resizing it, so the keyboard does not cover
		// the email field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		String key = getActivity().getString(R.string.KEY);
		p = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment is recreated from saved state it backs out, so the form set-up below
		// runs only on a fresh instance.
		if (savedInstanceState != null) {
			getActivity().onBackPressed();
		} else {
			if (App.themeConfig != null) {
				// The theme is applied only once a theme config has been loaded; otherwise the
				// layout keeps its own look.
				applyTheme(view, App.themeConfig, title);
			}
			((TextView) view.findViewById(R.id.title)).setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_title"));
			((TextView) view.findViewById(R.id.body)).setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_body"));
			((TextView) view.findViewById(R.id.login)).setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_email"));
			loginEdit = (EditText) view.findViewById(R.id.loginEdit);

			FButton submitbutton = (FButton) view.findViewById(R.id.submit_button);
			submitbutton.setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_submit"));
			submitbutton.setButtonColor(ContextCompat.getColor(getActivity(),R.color.shop_blue));
			submitbutton.setCornerRadius(0);
			submitbutton.setShadowEnabled(false);
			submitbutton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
			submitbutton.setOnClickListener(new ThrottledClickListener() {
					 	@Override
					 	public void onThrottledClick(View v) {
							// A tap does nothing while the member-login flag is true; the flag
							// counts as false when it was never stored.
							if (!p.getBoolean("HKShop_Member_login", false)) {
								// Checks run in order: empty input shows the input warning, an
								// email that AppUtils.isValidEmail accepts starts the task, and
								// anything else shows the form's body text again as a hint.
								if(TextUtils.isEmpty(loginEdit.getText().toString())) {
									Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_input_warn"), Toast.LENGTH_SHORT).show();
								} else if (AppUtils.isValidEmail(loginEdit.getText().toString())) {
									new ResetPasswordTask(loginEdit.getText().toString(),AppUtils.getLanguage(p)).execute();
								}else { Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_body"), Toast.LENGTH_SHORT).show();}
							}
						}
					 }
			);

			FButton cancelbutton = (FButton) view.findViewById(R.id.cancel_button);
			cancelbutton.setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw_cancel"));
			// The secondary button colour comes from the theme only when one is loaded; otherwise
			// the button keeps the colour it already has.
			if (App.themeConfig != null)
				cancelbutton.setButtonColor(App.themeConfig.getColor("Button_Sec"));
			cancelbutton.setCornerRadius(0);
			cancelbutton.setShadowEnabled(false);
			cancelbutton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

			cancelbutton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
				getActivity().onBackPressed();
				}
			});
		}
	}

	/**
	 * Runs one reset request; the dialog built in onPreExecute is reused by onPostExecute to show
	 * the outcome.
	 */
	class ResetPasswordTask extends AsyncTask<Void, Void, JSONObject> {
		private LoadingDialog2 progressDialog;
		private String email;
		private String language;
		/**
		 * Filled by the response callback and returned from doInBackground; it is non-null only if
		 * onSuccess has parsed the body before the request call returns.
		 */
		private JSONObject result;

		ResetPasswordTask(String email,String language) {
			this.email = email;
			this.language = language;
		}

		@Override
		protected JSONObject doInBackground(Void... voids) {
			result = null;

			// This local p holds the request parameters and hides the fragment's preferences field
			// inside this method; in onPostExecute, p means the preferences again.
			RequestParams p = new RequestParams();
			p.put("email",this.email);
			p.put("lang",this.language);
			String url = App.serverHost + "?action=memberResetPassword";
			AppUtils.trackEvent("api",url);
			new HttpClient().request(url, p, new ResponseHandler() {

				@Override
				public void onRetry(int retryNo) {}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// A body that is not valid JSON is only logged, leaving result null, which
						// onPostExecute treats as a failure.
						result = new JSONObject(new String(responseBody));
						AppUtils.trackEvent("response",new String(responseBody));
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// the result stays null: onPostExecute shows the failure on the UI thread
				}

				@Override
				public void onFinish() {}

			});

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Errors while building or showing the dialog are swallowed so they do not stop the
			// task.
			try{
				progressDialog = new LoadingDialog2(getActivity(), 5).setTitleText("Loading");
				progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(),R.color.shop_blue));
				progressDialog.show();
				progressDialog.setCancelable(false);
			}catch (Exception ex){}

		}

		@Override
		protected void onPostExecute(final JSONObject obj) {
			super.onPostExecute(obj);
			// The result is dropped once the fragment is no longer attached to an activity,
			// because the texts and dialog need it.
			if (getActivity() != null) {


				if (obj != null) {
					try {
						// A status of true shows "Done" with the success text, and false with a
						// known errorCode shows the general failure text plus a code. A response
						// with no status key, or false without an errorCode, leaves the dialog as
						// it is.
						if (!obj.isNull("status")) {
							if (obj.getBoolean("status")) {
								progressDialog.setTitleText("Done").setContentText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_forgetPW_success")).setConfirmText("OK").changeAlertType(2);
							}else {
								if (!obj.isNull("errorCode")) {
									String errorCode = obj.getString("errorCode");

									// -1 marks a code missing from the table below and leads to
									// the default branch.
									int error = -1;

									switch (errorCode) {
										case "MEMBER_NOT_FOUND":
											error = 0;
											break;
										case "SEND_FAILED":
											error = 1;
											break;
										case "MISSING_PARAM":
											error = 2;
											break;
										case "QUERY_FAILED":
											error = 3;
											break;
									}

									// Worked example: errorCode "SEND_FAILED" maps to 1 above and
									// shows the general failure text followed by "(001)"; an
									// unlisted code such as "TIMEOUT" stays -1, and the dialog is
									// just cancelled.
									switch (error) {
										case 0:
											progressDialog.setTitleText("Fail").setContentText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_general_fail") + "(000)").setConfirmText("OK").changeAlertType(1);
											break;
										case 1:
											progressDialog.setTitleText("Fail").setContentText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_general_fail") + "(001)").setConfirmText("OK").changeAlertType(1);
											break;
										case 2:
											progressDialog.setTitleText("Fail").setContentText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_general_fail") + "(002)").setConfirmText("OK").changeAlertType(1);
											break;
										case 3:
											progressDialog.setTitleText("Fail").setContentText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_general_fail") + "(003)").setConfirmText("OK").changeAlertType(1);
											break;
										default:
											if(progressDialog.isShowing()) {
												progressDialog.cancel();
											}
											break;
									}
								}
							}
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						// A status or errorCode value of the wrong type just closes the dialog
						// without a message.
						if(progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
				}else {
					// A null result, from a failed request or an unparsable body, turns the dialog
					// into a failure notice that uses the general failure text as its title.
					if(progressDialog.isShowing()) {
						progressDialog.setTitleText(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_general_fail")).setConfirmText("OK").changeAlertType(1);
					}
				}
			}
		}
	}

}
