package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

public class TransactionSuccessFragment extends ToolbarFragment {
    private View successView;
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
        r().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        prefs = r().getSharedPreferences(r().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setReceiptData(String amount, String customerName, String customerId) {
        this.amount = amount;
        this.customerName = customerName;
        this.customerId = customerId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        if (savedInstance != null) {
            r().onBackPressed();
        } else {
            if (App.themeConfig != null) {
                applyTheme(successView, App.themeConfig, title);
            }
            ((TextView) successView.findViewById(R.id.title)).setText(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@shop_success_title"));
            ((TextView) successView.findViewById(R.id.body)).setText(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@shop_success_body").replace("@CUSTOM_NAME@", customerName).replace("@CUSTOM_ID@", customerId).replace("@CUSTOM_CURRENCY@", prefs.getString("currency", "HKD")).replace("@CUSTOM_AMOUNT@", amount));

            FButton newTransactionButton = (FButton) successView.findViewById(R.id.transaction_create_new_button);
            newTransactionButton.setText(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@shop_success_new_transaction"));
            newTransactionButton.setShadowEnabled(false);
            newTransactionButton.setButtonColor(ColorResolver.c(r(),R.color.shop_red));
            newTransactionButton.setCornerRadius(0);
            newTransactionButton.setTextColor(ColorResolver.c(r(),R.color.white));
            newTransactionButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (r().m() != null) {
                        for (int i = 0; i < r().m().d(); i++) {
                            r().m().b();
                        }
                    }
                }
            });

            FButton historyButton = (FButton) successView.findViewById(R.id.transaction_show_history_button);
            historyButton.setText(App.sessionStore.translate(AppUtils.getLanguage(prefs), "@shop_success_record_button"));
            historyButton.setShadowEnabled(false);
            historyButton.setButtonColor(App.themeConfig.getColor("Button_Sec"));
            historyButton.setCornerRadius(0);
            historyButton.setTextColor(ColorResolver.c(r(),R.color.white));
            historyButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (r() != null && r().m() != null) {
                        SelectionListener parentActivity = (SelectionListener) r();
                        parentActivity.onSelected(3);
                        for (int i = 0; i < r().m().d(); i++) {
                            r().m().b();
                        }
                    }
                }
            });
        }
    }
}
