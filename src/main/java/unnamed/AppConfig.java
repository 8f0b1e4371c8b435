/*
 * Builds an app configuration from a JSON document, turning its config and style sections into
 * typed holder objects, and clears valid when a section field is left null. On the way it records
 * the API URL in shared preferences, flags whether it differs from the stored one, and resolves
 * and persists the current language. Some steps depend on earlier ones: defaultLang must be set
 * before the language is resolved, and actions must be read before the navigation list. The object
 * travels between Android components as a Parcelable, so writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Parcelable {
    private String appId, apiUrl, defaultLang;
    private String appName;
    public MenuConfig navigationList;
    private MediaList widgetList;

    private ParamList language;
    private SettingsMap action;
    private ThemeColors theme;
    private ImageMap icon;
    private StoreInfoMap content;
    private NestedSettings label;
    private CouponList sectionList;
    private String appLayout;
    private String currentLanguage;

    /**
     * valid starts true in the JSON constructor and is cleared when any section reader leaves its
     * field null. promote is false unless the JSON sets it.
     */
    public boolean valid, promote = false;
    /**
     * True when the apiUrl in the JSON differs from the value stored under apiUrlInUse. This
     * includes a first run with nothing stored, because equals(null) is false.
     */
    boolean apiUrlChanged = false;
    private int configId;
    public String splash, promoteSplash;

    /**
     * The top-level object must contain draleVanConfig and draleVanStyle objects, because
     * getJSONObject throws JSONException when either is missing. Only apiUrl is optional at this
     * level.
     */
    public AppConfig(JSONObject draleVanConfig, Activity parent, int configId) throws JSONException {
        // A configId of -1 leaves the field at its default of 0.
        if (configId != -1)
            this.configId = configId;

        valid = true;

        // Opens the preferences file named by the KEY string resource, in mode 0 (private).
        SharedPreferences sharedPref = parent.getSharedPreferences(parent.getString(R.string.KEY), 0);
        if (!draleVanConfig.isNull("apiUrl")) {
            apiUrlChanged = false;
            apiUrl = (String) draleVanConfig.get("apiUrl");

            AppUtils.trackEvent("apiUrl", apiUrl);

            // Example: stored "a" and JSON "b" gives apiUrlChanged true, then "b" is stored, so a
            // later launch with "b" gives false.
            String tmp = sharedPref.getString("apiUrlInUse", null);
            AppUtils.trackEvent("apiUrlTemp", tmp);

            if (!apiUrl.equals(tmp))
                apiUrlChanged = true;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("apiUrlInUse", apiUrl);
            // commit writes synchronously, so the new URL is saved before parsing continues.
            editor.commit();
            AppUtils.trackEvent("checkAPIURL", "end");
        }

        JSONObject draleVanConfig_ = draleVanConfig.getJSONObject("draleVanConfig");

        // Falls back to the APPID string resource when the JSON has no appId.
        if (!draleVanConfig_.isNull("appId"))
            appId = (String) draleVanConfig_.get("appId");
        else
            appId = parent.getString(R.string.APPID);

        if (!draleVanConfig_.isNull("appName"))
            appName = (String) draleVanConfig_.get("appName");

        if (!draleVanConfig_.isNull("splash"))
            splash = (String) draleVanConfig_.get("splash");

        if (!draleVanConfig_.isNull("promoteSplash"))
            promoteSplash = (String) draleVanConfig_.get("promoteSplash");

        if (!draleVanConfig_.isNull("promote"))
            promote = (boolean) draleVanConfig_.get("promote");
        else
            promote = false;

        if (!draleVanConfig_.isNull("appLayout"))
            appLayout = (String) draleVanConfig_.get("appLayout");
        else
            appLayout = "0";


        // Must be set before readLanguage, which falls back to defaultLang.
        if (!draleVanConfig_.isNull("defaultLang"))
            defaultLang = (String) draleVanConfig_.get("defaultLang");
        else
            defaultLang = null;

        readLanguage(draleVanConfig_, sharedPref);
        if (language == null) valid = false;

        readAction(draleVanConfig_);
        if (action == null) valid = false;

        readContent(draleVanConfig_);
        if (content == null) valid = false;

        // Runs after readAction because MenuConfig is built with getAction().
        readNavigationList(draleVanConfig_);
        if (navigationList == null) valid = false;

        readIcon(draleVanConfig_);
        if (icon == null) valid = false;

        readLabel(draleVanConfig_, parent);
        if (label == null) valid = false;

        // The theme comes from the sibling draleVanStyle object, not from inside draleVanConfig.
        JSONObject draleVanStyle_ = draleVanConfig.getJSONObject("draleVanStyle");

        readTheme(draleVanStyle_);

        if (theme == null) valid = false;

        AppUtils.trackEvent("ReadConfigJSON", "finish");
    }

    private void readAction(JSONObject draleVanConfig) throws JSONException {
        JSONObject action_ = draleVanConfig.getJSONObject("action");
        action = new SettingsMap(action_);
        AppUtils.trackEvent("read Action", "end");

    }

    private void readLabel(JSONObject draleVanConfig, Activity parent) throws JSONException {
        JSONObject label_ = draleVanConfig.getJSONObject("label");
        label = new NestedSettings(label_, parent);
        AppUtils.trackEvent("read Label", "end");
    }

    /**
     * Chooses currentLanguage from the stored preference and the configured language list, then
     * saves the choice back unless the stored language is already in the list.
     */
    private void readLanguage(JSONObject draleVanConfig, SharedPreferences sharedPref) throws JSONException {
        JSONObject language_ = draleVanConfig.getJSONObject("language");
        language = new ParamList(language_);

        String selectedLang = sharedPref.getString("language", "none");
        // A stored value of "first" selects defaultLang, or the first configured language name
        // when defaultLang is null. A missing preference reads as "none" and takes the other
        // branch.
        if (selectedLang.equals("first")) {
            currentLanguage = (defaultLang != null) ? defaultLang : language.getName(0);
        } else {
            currentLanguage = AppUtils.getLanguage(sharedPref);
            // A language already in the list is kept as is and is not written again.
            if (language.containsName(currentLanguage)) {
                AppUtils.trackEvent("read language", "end");
                return;
            }

            // Falls back to defaultLang, which may be null, and that value is then persisted.
            currentLanguage = defaultLang;
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("language", currentLanguage);
        editor.commit();
        AppUtils.trackEvent("read language", "end");
    }

    private void readContent(JSONObject draleVanConfig) throws JSONException {
        JSONObject content_ = draleVanConfig.getJSONObject("content");
        content = new StoreInfoMap(content_);
        AppUtils.trackEvent("read Content", "end");
    }

    private void readNavigationList(JSONObject draleVanConfig) throws JSONException {
        // get throws JSONException when navigationList is absent, and the cast throws
        // ClassCastException when it is not an array.
        JSONArray array = (JSONArray) draleVanConfig.get("navigationList");
        navigationList = new MenuConfig(array, getAction());
        AppUtils.trackEvent("read NavigationList", "end");
    }

    private void readIcon(JSONObject draleVanConfig) throws JSONException {
        JSONObject icon_ = draleVanConfig.getJSONObject("icon");
        icon = new ImageMap(icon_);
        AppUtils.trackEvent("read Icon", "end");
    }

    private void readTheme(JSONObject draleVanStyle) throws JSONException {
        theme = new ThemeColors(draleVanStyle);
        AppUtils.trackEvent("read Theme", "end");
    }

    public String getAppId() { return appId; }
    public String getApiUrl() { return apiUrl; }
    public ParamList getLanguage() { return language; }
    public SettingsMap getAction() { return action; }
    public ImageMap getIcon() { return icon; }
    public StoreInfoMap getContent() { return content; }
    public NestedSettings getLabel() { return label; }
    public ThemeColors getTheme() { return theme; }
    public MenuConfig getNavigationList() { return navigationList; }
    public String getAppLayout() { return appLayout; }
    public int getConfigId() { return configId; }
    public String getAppName() { return appName; }
    public String getSplash() { return splash; }

    //Parcelable
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the contract with the Parcel constructor; reordering either side
        // corrupts every field after the change.
        out.writeString(appId);
        out.writeString(appName);
        out.writeString(apiUrl);
        out.writeString(appLayout);
        out.writeString(defaultLang);
        out.writeParcelable(navigationList, flags);
        out.writeSerializable(action);
        out.writeSerializable(icon);
        out.writeSerializable(content);
        out.writeList(language);
        out.writeParcelable(label, flags);
        out.writeList(sectionList);
        out.writeList(widgetList);
        out.writeParcelable(theme, flags);
        out.writeString(currentLanguage);
        out.writeInt(configId);
        // Booleans are written as a byte, 1 or 0, and read back as non-zero.
        out.writeByte((byte)(valid ? 1 : 0));
        out.writeString(splash);
        out.writeString(promoteSplash);
        out.writeByte((byte)(promote ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example when they are passed in
     * an Intent.
     */
    public static Parcelable.Creator<AppConfig> CREATOR
            = new Parcelable.Creator<AppConfig>() {
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. This path skips the JSON
     * parsing, the preference writes and the validity checks.
     */
    protected AppConfig(Parcel in) {
        appId = in.readString();
        appName = in.readString();
        apiUrl = in.readString();
        appLayout = in.readString();
        defaultLang = in.readString();
        navigationList = in.readParcelable(MenuConfig.class.getClassLoader());
        action = (SettingsMap) in.readSerializable();
        icon = (ImageMap) in.readSerializable();
        content = (StoreInfoMap) in.readSerializable();
        // readList fills an existing list, so each list field is created empty first and loaded
        // with its element class's loader.
        language = new ParamList();
        in.readList(language, ParamList.Param.class.getClassLoader());
        label = in.readParcelable(NestedSettings.class.getClassLoader());
        sectionList = new CouponList();
        in.readList(sectionList, CouponList.Coupon.class.getClassLoader());
        widgetList = new MediaList();
        in.readList(widgetList, MediaList.MediaItem.class.getClassLoader());
        theme = in.readParcelable(ThemeColors.class.getClassLoader());
        currentLanguage = in.readString();
        configId = in.readInt();
        valid = in.readByte() != 0;
        splash = in.readString();
        promoteSplash = in.readString();
        promote = in.readByte() != 0;
    }
}
