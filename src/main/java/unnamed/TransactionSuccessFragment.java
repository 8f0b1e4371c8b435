/*
 * Last step of a shop transaction: shows a receipt message built from the amount, customer and
 * currency, with two ways out. The data comes from setReceiptData before the fragment is shown,
 * and a restored instance, which lacks it, backs out. The receipt text is filled by replacing the
 * @CUSTOM_NAME@, @CUSTOM_ID@, @CUSTOM_CURRENCY@ and @CUSTOM_AMOUNT@ placeholders in a localized
 * template. "New transaction" pops the whole back stack. "History" first calls the host's
 * SelectionListener with 3 and then pops the stack the same way.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

public class TransactionSuccessFragment extends ToolbarFragment {
    private View successView;
    /**
     * All three come from setReceiptData and are substituted into the receipt text.
     */
    private String amount, customerName, customerId;
    private SharedPreferences prefs;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        successView = inflater.inflate(R.layout.hkshop_transaction_success, container, false);
        return successView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setReceiptData(String amount, String customerName, String customerId) {
        this.amount = amount;
        this.customerName = customerName;
        this.customerId = customerId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // A restored instance has no receipt data, so it leaves at once.
        if (savedInstance != null) {
            getActivity().onBackPressed();
        } else {
            if (App.themeConfig != null) {
                applyTheme(successView, App.themeConfig, title);
            }
            ((TextView) successView.findViewById(R.id.title)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_success_title"));
            ((TextView) successView.findViewById(R.id.body)).setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_success_body").replace("@CUSTOM_NAME@", customerName).replace("@CUSTOM_ID@", customerId).replace("@CUSTOM_CURRENCY@", prefs.getString("currency", "HKD")).replace("@CUSTOM_AMOUNT@", amount));

            FButton newTransactionButton = (FButton) successView.findViewById(R.id.transaction_create_new_button);
            newTransactionButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_success_new_transaction"));
            newTransactionButton.setShadowEnabled(false);
            // This button uses the fixed red shop colour, while the history button takes the
            // theme's secondary colour when one is loaded.
            newTransactionButton.setButtonColor(ContextCompat.getColor(getActivity(),R.color.shop_red));
            newTransactionButton.setCornerRadius(0);
            newTransactionButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            newTransactionButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (getActivity().getSupportFragmentManager() != null) {
                        // popBackStack is asynchronous, so the entry count does not drop during
                        // the loop. One pop is queued for each entry, so three entries give three
                        // pops and the stack is emptied.
                        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            });

            FButton historyButton = (FButton) successView.findViewById(R.id.transaction_show_history_button);
            historyButton.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@shop_success_record_button"));
            historyButton.setShadowEnabled(false);
            if (App.themeConfig != null)
                historyButton.setButtonColor(App.themeConfig.getColor("Button_Sec"));
            historyButton.setCornerRadius(0);
            historyButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            historyButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // A live activity is needed both for the listener cast and for the fragment
                    // manager.
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        SelectionListener parentActivity = (SelectionListener) getActivity();
                        // The host is notified before the pops are queued.
                        parentActivity.onSelected(3);
                        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            });
        }
    }
}
