/*
 * Turns a server response into a list of apps and a separate list of admin-mode apps, which
 * callers then read by position. The constructor parses the "data" array. For every entry whose
 * mode is "admin" it calls isAdminDevice, which builds a getAdminDevice URL and fetches JSON
 * through JsonFetcher, so construction makes one request per admin entry. The admin getters take
 * positions in adminApps, while the other getters take positions in apps. The Parcelable methods
 * write and read the count, base URL, token and both lists in one fixed order.
 */
package unnamed;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoAppList implements Parcelable{
    private int count;
    private ArrayList<AppInfo> apps;
    private String baseUrl;
    /**
     * Used only to read the Android ID inside isAdminDevice; it is not written to the parcel, so a
     * list rebuilt from a Parcel has none.
     */
    private Activity activity;
    private ArrayList<AdminEntry> adminApps;
    /**
     * Stays null when the response has no token or a JSON null token.
     */
    public String token;

    public DemoAppList(JSONObject response, String baseUrl, Activity activity) throws IOException,
            JSONException {
        this.activity = activity;
        this.baseUrl = baseUrl;

        // "data" is read as a string and parsed again as a JSON array; count is its length, which
        // equals the number of AppInfo objects the loop adds.
        String dataArray = response.getString("data");
        JSONArray array = new JSONArray(dataArray);

        count = array.length();
        apps = new ArrayList<AppInfo>();
        adminApps = new ArrayList<AdminEntry>();

        if(!response.isNull("token"))
            token = response.getString("token");

        AppInfo info;
        for(int i=0;i<getCount();i++){
            info = new AppInfo();

            JSONObject values = array.getJSONObject(i);

            if (!values.isNull("appId"))
                info.setAppId(values.getString("appId"));

            if (!values.isNull("appName"))
                info.setAppName(values.getString("appName"));

            if (!values.isNull("iconPath"))
                info.setIconPath(values.getString("iconPath"));

            if (!values.isNull("splashPath"))
                info.setSplashPath(values.getString("splashPath"));

            // Admin entries copy appId and appName from info, so those must be set above first. An
            // "admin" entry lands in both lists: three apps with one admin give getCount 3 and
            // getAdminCount 1.
            if (!values.isNull("mode")) {
                String mode = values.getString("mode");
                info.setMode(mode);
                if (mode.equals("admin")) {
                    AdminEntry entry = new AdminEntry();
                    entry.setAppId(info.getAppId());
                    entry.setAppName(info.getAppName());
                    entry.setAdmin(isAdminDevice(entry.appId));
                    adminApps.add(entry);
                }
            }

            apps.add(info);
        }
    }

    /**
     * Fills the URL placeholders with the app ID and the device's Android ID, fetches the JSON
     * reply and returns its "status" flag; a missing or JSON-null status gives false.
     */
    private Boolean isAdminDevice(String appId) throws IOException, JSONException {

        String url = baseUrl+"?action=getAdminDevice&appid=:app_id&uuid=:device_uuid";
        url = url.replace(":device_uuid", AppUtils.getAndroidId(activity));
        url = url.replace(":app_id", appId);
        AppUtils.trackEvent("getAdminDevice", url);


        JSONObject response = JsonFetcher.fetchJson(url);

        boolean boolValue = false;
        if (!response.isNull("status"))
            boolValue = response.getBoolean("status");

        if(boolValue) {
            AppUtils.trackEvent("getAdminDevice", "true"+appId);
        }


        return boolValue;
    }

    private ArrayList<AppInfo> getApps() {
        return apps;
    }

    public int getCount() {
        return count;
    }

    public String getAppId(int position) {
        return apps.get(position).getAppId();
    }

    /**
     * position indexes adminApps, not apps; the entry is changed in place, so set stores the same
     * object back.
     */
    public void setAdmin(int position, boolean bool) {
        AdminEntry entry = adminApps.get(position);
        entry.setAdmin(bool);
        adminApps.set(position, entry);
    }

    /**
     * Scans adminApps for the first matching appId, and assigning i the list size ends the loop
     * after that match; an ID not in the list returns false.
     */
    public boolean isAdminApp(String appId) {
        boolean result = false;
        for(int i=0; i<adminApps.size();i++) {
            if(appId.equals(adminApps.get(i).getAppId())){
                result = adminApps.get(i).isAdmin();
                i = adminApps.size();
            }
        }
        return result;
    }

    public int getAdminCount() {
        return adminApps.size();
    }

    public String getAppName(int position) {
        return apps.get(position).getAppName();
    }

    public String getIconPath(int position) {
        return apps.get(position).getIconPath();
    }

    public String getSplashPath(int position) {
        return apps.get(position).getSplashPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's reads exactly: count, baseUrl, token,
     * then each list after its size. admin goes through writeValue so a null Boolean survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(count);
        dest.writeString(baseUrl);
        dest.writeString(token);
        dest.writeInt(apps.size());
        for (AppInfo info : apps) {
            dest.writeString(info.appId);
            dest.writeString(info.appName);
            dest.writeString(info.iconPath);
            dest.writeString(info.splashPath);
            dest.writeString(info.mode);
        }
        dest.writeInt(adminApps.size());
        for (AdminEntry entry : adminApps) {
            dest.writeString(entry.appId);
            dest.writeString(entry.appName);
            dest.writeValue(entry.admin);
        }
    }

    /**
     * Reads in the order writeToParcel wrote; each size prefix drives a countdown loop, so a zero
     * size leaves that list empty.
     */
    protected DemoAppList(Parcel in) {
        count = in.readInt();
        baseUrl = in.readString();
        token = in.readString();
        apps = new ArrayList<AppInfo>();
        for (int n = in.readInt(); n > 0; n--) {
            AppInfo info = new AppInfo();
            info.appId = in.readString();
            info.appName = in.readString();
            info.iconPath = in.readString();
            info.splashPath = in.readString();
            info.mode = in.readString();
            apps.add(info);
        }
        adminApps = new ArrayList<AdminEntry>();
        for (int n = in.readInt(); n > 0; n--) {
            AdminEntry entry = new AdminEntry();
            entry.appId = in.readString();
            entry.appName = in.readString();
            entry.admin = (Boolean) in.readValue(Boolean.class.getClassLoader());
            adminApps.add(entry);
        }
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<DemoAppList> CREATOR = new Creator<DemoAppList>() {
        @Override
        public DemoAppList createFromParcel(Parcel in) {
            return new DemoAppList(in);
        }

        @Override
        public DemoAppList[] newArray(int size) {
            return new DemoAppList[size];
        }
    };

    /**
     * Holds one app's fields; a key that is absent or JSON null in the response leaves its field
     * null.
     */
    public static class AppInfo {
        String appId;
        String appName;
        String iconPath;
        String splashPath;
        String mode;

        public AppInfo(){

        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public String getSplashPath() {
            return splashPath;
        }

        public void setSplashPath(String splashPath) {
            this.splashPath = splashPath;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    /**
     * Pairs an admin-mode app's ID and name with its admin flag, boxed so it passes through
     * writeValue and readValue.
     */
    static class AdminEntry {
        String appId;
        String appName;
        Boolean admin;

        public AdminEntry() {

        }

        public Boolean isAdmin() {
            return admin;
        }

        public void setAdmin(Boolean admin) {
            this.admin = admin;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * Typed as Object, so getAdminAppName casts it back to String.
         */
        public Object getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppId() {
            return appId;
        }
    }

    public String getAdminAppName(int position) {
        return (String) adminApps.get(position).getAppName();
    }

    public AppInfo getApp(int position) {
        return getApps().get(position);
    }

    /**
     * Unboxes the stored Boolean for the entry at this adminApps position.
     */
    public boolean isAdmin(int position) {
        return adminApps.get(position).isAdmin();
    }

    /**
     * Also indexes adminApps; the String ID is returned as a CharSequence.
     */
    public CharSequence getAdminAppId(int position) {
        return adminApps.get(position).getAppId();
    }
}
