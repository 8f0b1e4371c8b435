/*
 * Loads an app's full news feed in the background and hands the parsed CouponList to one or two
 * callbacks. onPreExecute starts the pull-to-refresh spinner if one was given. doInBackground
 * fetches JSON from baseUrl with action getNewsFeed and builds the list from its data field.
 * onPostExecute stops the spinner, then calls successCallback and, if present, secondaryCallback.
 * On any fetch or parse error both callbacks receive null.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedTask extends AsyncTask {
    ResultCallback successCallback;
    private CouponList newsFeed;
    SwipeRefreshLayout refreshLayout;
    String baseUrl;
    String appId;
    String uuid;
    private Activity activity;
    private ResultCallback secondaryCallback;
    private Loadable pageNavigator;
    private ThemeColors appConfig;
    private NestedSettings menuConfig;
    private String sortKey;
    private String sortOrder;
    private int pageIndex;
    private int pageSize;

    public NewsFeedTask(Activity activity, Loadable pageNavigator, SwipeRefreshLayout refreshLayout,
                        String baseUrl, String appId, ThemeColors appConfig, NestedSettings menuConfig,
                        String sortKey, String sortOrder, int pageIndex, int pageSize,
                        String uuid, ResultCallback successCallback, ResultCallback secondaryCallback) {
        this.activity = activity;
        this.pageNavigator = pageNavigator;
        this.appConfig = appConfig;
        this.menuConfig = menuConfig;
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.successCallback = successCallback;
        this.refreshLayout = refreshLayout;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.uuid = uuid;
        this.secondaryCallback = secondaryCallback;
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        try {
            String url = baseUrl + "?action=getNewsFeed&appId=:app_id&fullList=true";
            // With appId "demo" this gives baseUrl +
            // "?action=getNewsFeed&appId=demo&fullList=true".
            url = url.replace(":app_id", appId);
            AppUtils.trackEvent("readNews", url);

            JSONObject data = JsonFetcher.fetchJson(url);
            // The data field is read as a string and then parsed again as an array.
            JSONArray list = new JSONArray(data.getString("data"));
            newsFeed = new CouponList(list, appId, baseUrl, uuid);

        } catch (IOException | InterruptedException | JSONException e) {
            e.printStackTrace();
            // Any of the three caught errors leaves newsFeed null, and that null is what the
            // callbacks receive.
            newsFeed = null;
        }

        AppUtils.trackEvent("readNews: ", "end");

        return newsFeed;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Nothing is delivered without an activity. successCallback must be non-null, while
        // secondaryCallback may be null.
        if (this.activity != null) {
            if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false);
            }
            this.successCallback.onResult(o);
            if (this.secondaryCallback != null) {
                this.secondaryCallback.onResult(o);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(true);
        }
    }
}
