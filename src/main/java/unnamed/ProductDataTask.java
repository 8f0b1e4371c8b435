/*
 * Fetches product data for one navigation entry and hands the parsed ProductData to a callback.
 * onPreExecute turns on the refresh spinner. doInBackground builds the URL from baseUrl, the app
 * id and the nav name, then parses the reply with the given language. onPostExecute turns the
 * spinner off and delivers only a non-null result.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDataTask extends AsyncTask {
    String baseUrl;
    String appId;
    ResultCallback callback;
    ProductData productData;
    private String language;
    private String navName;
    private SwipeRefreshLayout refreshLayout;

    /**
     * refreshLayout must be non-null, because onPreExecute uses it without a check.
     */
    public ProductDataTask(String baseUrl, String appId, String navName, String language, ResultCallback callback, SwipeRefreshLayout refreshLayout) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.language = language;
        this.navName = navName;
        this.callback = callback;
        this.refreshLayout = refreshLayout;
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        try {
            String url = baseUrl + "?action=getProductData&appId=:app_id&nav=:nav_name";
            // With app id "demo" and nav "shop", the URL becomes baseUrl +
            // "?action=getProductData&appId=demo&nav=shop".
            url = url.replace(":app_id", this.appId)
                    .replace(":nav_name", this.navName);
            AppUtils.trackEvent("url", url);

            JSONObject data = JsonFetcher.fetchJson(url);
            this.productData = new ProductData(data, language);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            this.productData = null;
        }

        return this.productData;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Both a callback and a refresh layout are needed for anything to happen here. A failed
        // load (null) stops the spinner but skips the callback.
        if (this.callback != null && this.refreshLayout != null) {
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false);
            }
            if (o != null) {
                this.callback.onResult(o);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.refreshLayout.setRefreshing(true);
    }
}
