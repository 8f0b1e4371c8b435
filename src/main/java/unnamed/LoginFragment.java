/*
 * Shows the member login form and signs a member in by posting the email and a SHA-1 hex hash of
 * the password to the server's getMemberProfile action. onCreate has to run before onCreateView,
 * because the form is built only when the stored HKShop_Member_login flag is false. LoginTask
 * shows a loading dialog and sends the request. On a reply with status true, it copies member and
 * vendor details into the shared preferences and sets the login flag only for a member whose
 * status is AVAILABLE. onPostExecute reads that flag back, then either toasts and restarts the
 * activity or toasts a failure. The forgot-password link hands a new ForgotPasswordFragment to the
 * host activity.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.loopj.android.http.RequestParams;

/**
 * @brief Login Fragment of Member
 */
public class LoginFragment extends ToolbarFragment {
	/**
	 * Inputs read when the login button is tapped; set only when the form was inflated.
	 */
	private EditText loginEdit;
	private EditText passwordEdit;
	/**
	 * Preferences under the app's KEY string; supply the label language and the member-login flag.
	 */
	private SharedPreferences p;
	private View view;

	/**
	 * Stores the given index in the inherited tabIndex field.
	 */
	public void setPosition(int i) {
		tabIndex = i;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// An already logged-in member gets no form; the method then returns whatever the view
		// field holds, which is null on a new instance.
		if (!p.getBoolean("HKShop_Member_login",false)) {
			view = inflater.inflate(R.layout.hkshop_login,container, false);

			// Any touch on the background hides the keyboard; returning false leaves the event
			// unconsumed, so other handlers still see it.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}});

			((TextView) view.findViewById(R.id.login)).setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_name"));
			((TextView) view.findViewById(R.id.password)).setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_pw"));
			loginEdit = (EditText) view.findViewById(R.id.loginEdit);
			passwordEdit = (EditText) view.findViewById(R.id.passwordEdit);

			FButton button = ((FButton) view.findViewById(R.id.login_SubmitButton));
			button.setShadowEnabled(false);
			button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			button.setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_button"));
			button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.shop_blue));
			button.setCornerRadius(0);
			button.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					if (loginEdit.getText().toString() != null && passwordEdit.getText().toString() != null) {
						// The raw password goes no further than the task constructor, which keeps
						// only its hash.
						new LoginTask(loginEdit.getText().toString(), passwordEdit.getText().toString()).execute();
					}
				}
			});

			TextView forgetpw = ((TextView) view.findViewById(R.id.login_forget_pw));
			forgetpw.setText(App.sessionStore.getValue(AppUtils.getLanguage(p),"@shop_login_forgot_pw"));
			forgetpw.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					ForgotPasswordFragment fragment = new ForgotPasswordFragment();
					fragment.setTitle(App.sessionStore.getValue(AppUtils.getLanguage(p), "@shop_login_forgot_pw_name"));
					// The host activity must implement NavigationListener, or this cast throws;
					// the null check covers only a detached fragment.
					NavigationListener callback = (NavigationListener) getActivity();
					if (callback != null) {
						callback.onNavigate(true, fragment, 0);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		String key = getActivity().getString(R.string.KEY);
		p = getActivity().getSharedPreferences(key, Context.MODE_PRIVATE);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment restored from saved state closes itself through the back action and shows no
		// form.
		if (savedInstanceState != null) {
			getActivity().onBackPressed();
		}
	}


	/**
	 * @brief Login Fragment Task
	 */
	public class LoginTask extends AsyncTask<Object, Object, Boolean> {
		private String tag = getClass().getSimpleName();
		/**
		 * Result flag written by the response callbacks; it keeps its default false if no callback
		 * sets it before doInBackground returns.
		 */
		private boolean loggedIn;
		private SharedPreferences preferences;
		private String email;
		/**
		 * Hex SHA-1 of the password, or an empty string when hashing throws; this value is sent to
		 * the server and later stored as memberloginPw.
		 */
		private String passwordHash;
		LoadingDialog2 progressDialog;

		/**
		 * Keeps the email and the hash of the password for the login request.
		 * @param email Email or login ID
		 * @param password Password or login password
		 * */
		public LoginTask(String email, String password) {
			this.email = email;
			try {
				this.passwordHash = Sha1Util.sha1Hex(password);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				this.passwordHash = "";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.passwordHash = "";
			}

		}

		@Override
		protected Boolean doInBackground(Object[] arguments) {
			// The task keeps its own preferences reference, which the response callback and
			// onPostExecute both use.
			preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

			// An offline device skips the request and reports failure.
			if (AppUtils.isOnline(getActivity())) {
				if (email != null && passwordHash != null) {
					AppUtils.trackEvent("loginId", "" + email);

					// This local p holds the request parameters and hides the fragment's
					// preferences field within this method.
					RequestParams p = new RequestParams();
					p.put("email", email);
					p.put("password", passwordHash);

					// The ":email" text goes into the URL as written; the email itself is sent as
					// a request parameter.
					String url = App.serverHost + "?action=getMemberProfile&email=:email";
					new HttpClient().request(url, p, new ResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								String response = new String(responseBody);
								AppUtils.trackEvent("memberProfile", response);
								JSONObject obj = new JSONObject(response);
								SharedPreferences.Editor editor = preferences.edit();
								// A reply without a status key clears the stored login, status
								// false stores the flag as false, and status true goes on only
								// when both the member and vendor objects are present.
								if (!obj.isNull("status")) {
									AppUtils.trackEvent("!memberProfile.isNull(status)", "true");
									loggedIn = obj.getBoolean("status");
									if (loggedIn) {
										AppUtils.trackEvent("Login Status", "true");
										// If either object is missing, the flag is stored as false
										// and loggedIn is reset, even though status was true.
										if (!obj.isNull("member") && !obj.isNull("vendor")) {
											AppUtils.trackEvent("Login Status", "GOT member");
											SharedPreferences.Editor editor0 = preferences.edit();
											// The password hash is committed before the member
											// status is checked, so it is stored even for a member
											// who ends up not logged in.
											editor0.putString("memberloginPw", passwordHash);
											editor0.commit();
											if(!obj.isNull("member")){
												JSONObject memberProfile = obj.getJSONObject("member");
												if (!memberProfile.isNull("id")) {
													AppUtils.trackEvent("Login memberID", "GOT memberID");
													AppUtils.trackEvent("memberID", memberProfile.getString("id"));
													editor0 = preferences.edit();
													editor0.putString("memberID", memberProfile.getString("id"));
													editor0.commit();
												}
												if (!memberProfile.isNull("status")) {
													// Only "AVAILABLE" sets the flag true;
													// "UNAVAILABLE", "EXPIRED" and any other value store
													// false.
													switch (memberProfile.getString("status")) {
														case "AVAILABLE":
															editor0.putBoolean("HKShop_Member_login", true);
															AppUtils.trackEvent("HKShop_Member_login", "true");
															break;
														case "UNAVAILABLE":
															editor0.putBoolean("HKShop_Member_login", false);
															AppUtils.trackEvent("HKShop_Member_login", "false");
															break;
														case "EXPIRED":
															editor0.putBoolean("HKShop_Member_login", false);
															AppUtils.trackEvent("HKShop_Member_login", "false");
															break;
														default:
															editor0.putBoolean("HKShop_Member_login", false);
															AppUtils.trackEvent("HKShop_Member_login", "false");
													}
													editor0.commit();
												} else {
													editor0.putBoolean("HKShop_Member_login", false);
													AppUtils.trackEvent("HKShop_Member_login", "false");
												}
												if (!memberProfile.isNull("info")) {
													JSONObject info = memberProfile.getJSONObject("info");

													if (!info.isNull("name")) {
														AppUtils.trackEvent("Login username", "GOT username");
														AppUtils.trackEvent("username", info.getString("name"));
														SharedPreferences.Editor editor1 = preferences.edit();
														editor1.putString("username", info.getString("name"));
														editor1.commit();
													}

													if (!info.isNull("email")) {
														AppUtils.trackEvent("Login email", "GOT email");
														AppUtils.trackEvent("email", info.getString("email"));
														SharedPreferences.Editor editor1 = preferences.edit();
														editor1.putString("email", info.getString("email"));
														editor1.commit();
													}

													if (!info.isNull("branch")) {
														AppUtils.trackEvent("Login branch", "GOT branch");
														AppUtils.trackEvent("branch", info.getString("branch"));
														SharedPreferences.Editor editor1 = preferences.edit();
														editor1.putString("branch", info.getString("branch"));
														editor1.commit();
													}



												} else {
													editor0.putBoolean("HKShop_Member_login", false);
													AppUtils.trackEvent("HKShop_Member_login", "false");
												}
											}

											if(!obj.isNull("vendor")){
												JSONObject vendorProfile = obj.getJSONObject("vendor");
												if (!vendorProfile.isNull("id")) {
													AppUtils.trackEvent("Login vendorID", "GOT vendorID");
													AppUtils.trackEvent("vendorID", vendorProfile.getString("id"));
													SharedPreferences.Editor editor1 = preferences.edit();
													editor1.putString("vendorID", vendorProfile.getString("id"));
													editor1.commit();
												}

												if (!vendorProfile.isNull("currency")) {
													AppUtils.trackEvent("Login currency", "GOT currency");
													AppUtils.trackEvent("currency", vendorProfile.getString("currency"));
													SharedPreferences.Editor editor1 = preferences.edit();
													editor1.putString("currency", vendorProfile.getString("currency"));
													editor1.commit();
												}

												if (!vendorProfile.isNull("name")) {
													JSONObject name = vendorProfile.getJSONObject("name");
													// vendorName is taken from the name entry keyed by
													// the current language code, when that entry exists.
													if(!name.isNull(AppUtils.getLanguage(preferences))){
														AppUtils.trackEvent("Login vendorName", "GOT vendorName");
														AppUtils.trackEvent("vendorName", name.getString(AppUtils.getLanguage(preferences)));
														SharedPreferences.Editor editor1 = preferences.edit();
														editor1.putString("vendorName", name.getString(AppUtils.getLanguage(preferences)));
														editor1.commit();
													}
													// the transaction pages pick the vendor name by language
													SharedPreferences.Editor editor2 = preferences.edit();
													// Example: names {"zh-HK": A, "en": B} store A as
													// vendorNameZH and B as vendorNameEN. A key
													// containing both "zh" and "en" goes to ZH, other
													// keys are ignored, and if two keys contain "zh" the
													// one visited last wins.
													for (int i = 0; i < name.names().length(); i++) {
														String lang = name.names().getString(i);
														if (lang.contains("zh")) {
															editor2.putString("vendorNameZH", name.getString(lang));
														} else if (lang.contains("en")) {
															editor2.putString("vendorNameEN", name.getString(lang));
														}
													}
													editor2.commit();
												}
											}

										} else {
											editor.putBoolean("HKShop_Member_login", false);
											loggedIn = false;
											editor.commit();
										}
									} else {
										AppUtils.trackEvent("ERROR", "true");
										editor.putBoolean("HKShop_Member_login", false);
										editor.commit();
										AppUtils.trackEvent("Login Error.", "true");
										loggedIn = false;
									}
								} else {
									AppUtils.trackEvent("!memberProfile.isNull(status)", "false");
									// A reply without a status key wipes the stored member login
									// through AppUtils.clearMemberLogin.
									AppUtils.clearMemberLogin(editor);
									loggedIn = false;

								}
							} catch (JSONException ex) {
								ex.printStackTrace();
								// JSON that cannot be parsed or has the wrong types also wipes the
								// stored login, using a fresh editor because the earlier one may
								// not exist yet.
								AppUtils.clearMemberLogin(preferences.edit());
								loggedIn = false;

							}
							AppUtils.trackEvent("getMemberProfile end", "getMemberProfile end");
						}


						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// A failed request only marks the attempt as failed; the stored
							// preferences are left as they were.
							loggedIn = false;
						}

					});
				}
			} else {
				loggedIn = false;
			}
			// Returns whatever loggedIn holds once the request call has returned; a success counts
			// only if the callback ran before this point.
			AppUtils.trackEvent("status", String.valueOf(loggedIn));
			return loggedIn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute closes it.
			progressDialog = new LoadingDialog2(getActivity(), 5).setTitleText("Loading");
			progressDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.shop_blue));
			progressDialog.show();
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Boolean success) {

			super.onPostExecute(success);
			if (getActivity() != null) {

				// The dialog is closed only while the fragment is still attached; a detached
				// fragment skips all feedback.
				progressDialog.cancel();


				if (getActivity() != null) {

					// Both the returned value and the stored flag must be true. Example: status
					// true with member status "EXPIRED" gives loggedIn true but a false flag, so
					// the failure toast appears.
					if (success && preferences.getBoolean("HKShop_Member_login", false)) {
						Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@shop_login_success"), Toast.LENGTH_SHORT).show();


						AppUtils.restartActivity(getActivity());
					}else{
						Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@shop_login_fail"), Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}
}
