/*
 * Builds the settings screen: a version label, a notification switch stored as the "notification"
 * preference, and one button per language. onCreateView reads prefs, inflates the layout and wires
 * the switch. onActivityCreated applies theme colours and localized labels and adds one language
 * row per index, but only when a position is set. Tapping a language other than the stored
 * "language" preference saves it and then either finishes or recreates the activity, depending on
 * the app id.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

public class SettingsFragment extends TrackedFragment {

    private String tag = SettingsFragment.class.getSimpleName();
    private Switch notificationSwitch;

    /**
     * Stays -1 until setPosition or saved state sets it; while -1, styling and language rows are
     * skipped.
     */
    private int position = -1;
    private SharedPreferences prefs;

    private LinearLayout mainLayout;
    private LinearLayout sectionLayout;
    private TextView languageLabel;
    private TextView rowTitle;
    private View lineView;
    private FButton languageButton;
    private NestedSettings strings;
    private ThemeColors theme;
    private ParamList languages;
    private String currentLanguage;
    /**
     * The loop counter is a field, so each click listener copies it into its own final index.
     */
    private int rowIndex;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefs are read here, before onActivityCreated, which needs them for the current
        // language.
        prefs = getActivity().getApplication().getSharedPreferences(getString(R.string.KEY), 0);
        currentLanguage = AppUtils.getLanguage(prefs);
        rootView = inflater.inflate(R.layout.setting, container, false);
        // This label stays only if the package info lookup throws.
        String getVersion = "v2.0.0 T";
        try {
            // For example, a versionName of "3.1" is shown as "v3.1".
            getVersion = "v"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();


        }
        ((TextView)rootView.findViewById(R.id.version_code)).setText(getVersion);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayoutMain);
        sectionLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout1);
        lineView = mainLayout.findViewById(R.id.line);
        languageLabel = (TextView) mainLayout.findViewById(R.id.Language);
        rowTitle = (TextView) mainLayout.findViewById(R.id.row_title);
        notificationSwitch = (Switch) mainLayout.findViewById(R.id.switch1);
        // The default is true, so the switch starts on when nothing is stored yet.
        boolean isPush = prefs.getBoolean("notification",true);
        if (isPush){
            notificationSwitch.setChecked(true);
        }else{
            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences.Editor editor = prefs.edit();
                // The new state is written synchronously on every toggle.
                editor.putBoolean("notification", arg1);
                editor.commit();

            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPosition(int pos){
        position = pos;
    }

    /**
     * Stores the chosen language code under "language", where getLanguage on these prefs looks it
     * up.
     */
    private void changeLanguage(String language){
        SharedPreferences.Editor editor = getActivity().getApplication().getSharedPreferences(
                getString(R.string.KEY), 0).edit();
        editor.putString("language", language);
        editor.commit();
        // The builder and manager apps close this screen instead of recreating it
        if (getActivity().getString(R.string.APPID).equals("com.zenbetix.demo.appbuilder") || getActivity().getString(R.string.APPID).equals("com.zenbetix.appbuilder.manager") || getActivity().getString(R.string.APPID).equals("com.appone.mobilebuilder.manager")) {
            getActivity().finish();
        } else {
            // Recreating the activity rebuilds this screen, so labels and button highlights are
            // read again with the new language.
            getActivity().recreate();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored position is used only when setPosition has not already set one.
        if (savedInstanceState !=null && position == -1){
            position = savedInstanceState.getInt("mPos");
        }
        AppUtils.trackEvent(tag,"onActivityCreated");
        theme = App.themeConfig;
        strings = App.sessionStore;
        languages = App.languageList;

        if (position != -1) {

            // For one specific app id, sectionLayout and the divider line are hidden.
            if (App.appVersionName.equals("com.zenbetix.retailcompany.hkshopcom")) {
                sectionLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            // Labels are looked up in the session strings under the current language.
            rowTitle.setText(strings.getValue(AppUtils.getLanguage(prefs), "@notificationSwitchLabel"));
            rowTitle.setTextColor(theme.getColor("Font_main"));
            rowTitle.setTypeface(App.appTypeface);

            lineView.setBackgroundColor(theme.getColor("Navi_Line"));
            languageLabel.setText(strings.getValue(AppUtils.getLanguage(prefs), "@settingLangSelect"));
            languageLabel.setTextColor(theme.getColor("Font_main"));

            languageLabel.setTypeface(App.appTypeface);

            // One button per available language
            for (rowIndex=0;rowIndex<strings.getSize();rowIndex++) {

                LayoutInflater inflater2 = getActivity().getLayoutInflater();
                // Inflated against rootView for layout params but not attached; it is added to
                // mainLayout at the end of the loop.
                View view_2 = inflater2.inflate(R.layout.setting_row, (ViewGroup) rootView, false);

                languageButton = (FButton) view_2.findViewById(R.id.moreButton);
                languageButton.setGravity(Gravity.CENTER);
                // The visible label comes from getValue, while getName supplies the code compared
                // with the current language.
                languageButton.setText(languages.getValue(rowIndex));
                languageButton.setTextSize(20);
                languageButton.setWidth(270);
                languageButton.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // One app id gets flat, square buttons and a fixed colour for the selected
                // language; all others use theme colours, a shadow and a corner radius of 14.
                switch (AppUtils.getAppId(getActivity())) {
                    case "com.zenbetix.retailcompany.hkshopcom":
                        if (languages.getName(rowIndex).equals(currentLanguage)) {
                            languageButton.setTextColor(theme.getColor("Button_Pri_Font"));
                            languageButton.setButtonColor(ContextCompat.getColor(getActivity(), R.color.shop_blue));
                        } else {
                            languageButton.setTextColor(theme.getColor("Button_Sec_Font"));
                            languageButton.setButtonColor(theme.getColor("Button_Sec"));
                        }
                        languageButton.setTypeface(App.appTypeface);
                        languageButton.setShadowEnabled(false);
                        languageButton.setCornerRadius(0);
                        break;
                    default:
                        if (languages.getName(rowIndex).equals(currentLanguage)) {
                            languageButton.setTextColor(theme.getColor("Button_Pri_Font"));
                            languageButton.setButtonColor(theme.getColor("Button_Pri"));
                        } else {
                            languageButton.setTextColor(theme.getColor("Button_Sec_Font"));
                            languageButton.setButtonColor(theme.getColor("Button_Sec"));
                        }
                        languageButton.setTypeface(App.appTypeface);
                        languageButton.setShadowColor(theme.getColor("Button_Sdw"));
                        languageButton.setShadowEnabled(true);
                        languageButton.setShadowHeight(0);
                        languageButton.setCornerRadius(14);
                        break;
                }
                // The button's view id is set to its row index, e.g. 0 for the first language.
                languageButton.setId(rowIndex);

                // A final copy is needed because the field keeps changing as the loop runs, and
                // each listener must keep its own row.
                final int index = rowIndex;
                languageButton.setOnClickListener(new ThrottledClickListener()
                {
                    @Override
                    public void onThrottledClick(View v) {
                        // Compared against a fresh read of the preference rather than
                        // currentLanguage, so tapping the active language does nothing.
                        if (!languages.getName(index).equals(getActivity().getApplication().getSharedPreferences(getActivity().getString(R.string.KEY), 0).getString("language", null))) {
                            changeLanguage(languages.getName(index));
                        }
                    }
                });

                // Rows are appended after the existing children of mainLayout, in the order of the
                // language list.
                mainLayout.addView(view_2);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("mPos", position);
    }
}
