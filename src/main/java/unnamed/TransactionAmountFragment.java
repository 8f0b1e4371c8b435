/*
 * Second step of a shop transaction: shows the shop, customer and date and reads the amount the
 * user types. The customer id and name come from setCustomerData, which the scanner calls before
 * the fragment is shown. They are not saved in any bundle, so a recreated instance backs out
 * rather than show empty fields. The shop name is shown in the Chinese or the English form from
 * preferences, depending on the language. On confirm the amount is parsed and passed, with the
 * customer, to a new TransactionConfirmFragment pushed through the host's NavigationListener.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransactionAmountFragment extends ToolbarFragment {
    private String customerId, customerName;
    private View view;
    private EditText amountField;
    private SharedPreferences prefs;
    private String logTag = getClass().getSimpleName();

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hkshop_transaction, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so that the focused amount field stays visible above the soft
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

    }

    public void setCustomerData(String customerId, String customerName) {
        this.customerId = customerId;
        this.customerName = customerName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // A restored instance has no customer data, so it leaves the screen at once.
        if (savedInstance != null) {
            getActivity().onBackPressed();
        } else {
            if (App.themeConfig != null) {
                applyTheme(view, App.themeConfig, title);
            }
            ((TextView) view.findViewById(R.id.shop_name)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_name"));
            ((TextView) view.findViewById(R.id.shop_name_field)).setText(!AppUtils.getLanguage(prefs).contains("en") && AppUtils.getLanguage(prefs).contains("zh") ? prefs.getString("vendorNameZH", "My Shop") : prefs.getString("vendorNameEN", "My Shop"));

            ((TextView) view.findViewById(R.id.customer_name)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_customer_name"));
            ((TextView) view.findViewById(R.id.customer_name_field)).setText(customerName);

            ((TextView) view.findViewById(R.id.customer_id)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_customer_id"));
            ((TextView) view.findViewById(R.id.customer_id_field)).setText(customerId);

            ((TextView) view.findViewById(R.id.transaction_date)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_transaction_date"));
            // The English locale keeps the pattern and digits fixed on any device locale; the date
            // shown is the device's current day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            ((TextView) view.findViewById(R.id.transaction_date_field)).setText(sdf.format(new Date()));

            ((TextView) view.findViewById(R.id.transcation_amount)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_transaction_amount"));
            // Kept as a field because the click listener reads the text when the button is
            // pressed, not now.
            amountField = (EditText) view.findViewById(R.id.transcation_amount_field);
            ((TextView) view.findViewById(R.id.transcation_amount_unit)).setText(prefs.getString("currency", "HKD"));
            FButton button = (FButton) view.findViewById(R.id.transaction_confirm_button);
            button.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirm_button"));
            button.setShadowEnabled(false);
            button.setButtonColor(ContextCompat.getColor(getActivity(),R.color.shop_blue));
            button.setCornerRadius(0);
            button.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            button.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The customer data must have been set; without it a tap does nothing.
                    if (customerId != null && customerName != null && amountField.getText().toString() != null) {
                        try {
                            // BigDecimal rejects empty or non-numeric text such as "" or "12a"
                            // with a NumberFormatException, which the catch turns into a warning
                            // toast. It accepts signs and exponents, such as "-5" or "1e2".
                            BigDecimal amount = new BigDecimal(amountField.getText().toString());
                            TransactionConfirmFragment confirmFragment = new TransactionConfirmFragment();
                            confirmFragment.setTitle(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_confirmation_title_name"));
                            // The amount is passed on as the text of its double value, so "12.50"
                            // becomes "12.5", "100" becomes "100.0" and "1e2" becomes "100.0".
                            confirmFragment.setTransactionData(customerId, customerName, String.valueOf(amount.doubleValue()));
                            NavigationListener parentActivity = (NavigationListener) getActivity();
                            // If the host is gone when the click runs, nothing is pushed.
                            if (parentActivity != null) {
                                parentActivity.onNavigate(true, confirmFragment, 0);
                            }
                        } catch (NumberFormatException numberFormatException) {
                            numberFormatException.printStackTrace();
                            Toast.makeText(getActivity(), App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_input_warn"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
