/*
 * Three AsyncTask loaders fetch JSON from the app's server and hand the parsed result to a
 * ResultCallback on the UI thread. Each one builds its query URL by replacing placeholders such as
 * :app_id, fetches it with JsonFetcher.fetchJson in the background, and turns the payload into a
 * MediaList, a YoutubeVideoList or an ArticleList. onPreExecute starts a progress indicator,
 * either a SwipeRefreshLayout spinner or a LoadingDialog2, and onPostExecute stops it before
 * calling the callback. A fetch or parse error is printed and turned into a null result, so no
 * exception reaches the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoaders {

    /**
     * Loads the album list for one app id and delivers a MediaList, or null on failure, to the
     * callback.
     */
    public static class AlbumListLoadTask extends AsyncTask {
        SwipeRefreshLayout refreshLayout;
        String baseUrl;
        String appId;
        String sourceTag;
        MediaList albums;
        ResultCallback callback;

        public AlbumListLoadTask(SwipeRefreshLayout refreshLayout, String baseUrl, String appId, String sourId, ResultCallback callback)
        {
            this.callback = callback;
            this.refreshLayout = refreshLayout;
            this.baseUrl = baseUrl;
            this.appId = appId;
            this.sourceTag = sourId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The :app_id placeholder is replaced on the next line; with baseUrl B and appId a1
            // the request becomes B?action=getAlbumList&appId=a1.
            String url = this.baseUrl + "?action=getAlbumList&appId=:app_id";
            url = url.replace(":app_id", this.appId);

            try {
                JSONObject json = JsonFetcher.fetchJson(url);
                // getString returns the "data" value as text, which is then parsed into a
                // JSONArray; a missing "data" key throws JSONException and ends in the null
                // result.
                String data = json.getString("data");
                JSONArray albusData = new JSONArray(data);
                this.albums = new MediaList(albusData);
            } catch(IOException | JSONException e) {
                e.printStackTrace();
                // Null tells the callback that loading failed; the tracking event below still
                // fires in both cases.
                this.albums = null;
            }
            AppUtils.trackEvent("readalbum", "end");
            return this.albums;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The spinner is stopped and the callback run only when both references are non-null;
            // the result, possibly null, is passed on unchanged.
            if (this.callback != null && this.refreshLayout != null) {
                this.refreshLayout.setRefreshing(false);
                this.callback.onResult(o);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the spinner on the UI thread before the fetch begins, so refreshLayout must
            // not be null for this task.
            this.refreshLayout.setRefreshing(true);
        }

    }

    /**
     * Loads the YouTube video list for one source id and delivers a YoutubeVideoList, or null on
     * failure, to the callback.
     */
    public static class VideoListLoadTask extends AsyncTask {
        Activity activity;
        YoutubeVideoList videos;
        private String sourceId;
        private String baseUrl;
        private String appId;
        int position;
        ResultCallback callback;
        //Loading circle in top of list view
        SwipeRefreshLayout refreshLayout;

        public VideoListLoadTask(Activity activity, int position, SwipeRefreshLayout layout, String sid, String url, String appId, ResultCallback callback)
        {
            this.activity = activity;
            this.position = position;
            this.sourceId = sid;
            this.baseUrl = url;
            this.appId = appId;
            this.callback = callback;
            this.refreshLayout = layout;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Logs the source id before the request URL is built.
            AppUtils.trackEvent("actionjsonurl_temp", this.sourceId);

            //construct url
            String url = this.baseUrl + "?action=getVideoList&appId=:app_id&sourceType=:sourceType&sourceId=:sourceid";
            // Fills the three placeholders in turn; with appId a1 and sourceId s9 the query reads
            // ?action=getVideoList&appId=a1&sourceType=youtube&sourceId=s9, with the source type
            // fixed to youtube.
            url = url.replace(":app_id", this.appId);
            url = url.replace(":sourceType", "youtube");
            url = url.replace(":sourceid", this.sourceId);

            AppUtils.trackEvent("url", url);
            try {
                // fetch json
                JSONObject json = JsonFetcher.fetchJson(url);

                // YoutubeVideoList parses the whole response object itself, unlike the album task,
                // which unwraps "data" first.
                this.videos = new YoutubeVideoList(json);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Returning here skips the end-of-read tracking event, so that event fires only
                // after a successful parse.
                return null;
            }
            AppUtils.trackEvent("readVideo end", "readVideo end");
            return this.videos;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The spinner is stopped and the callback run only when an activity reference was
            // supplied; refreshLayout and callback must then both be non-null.
            if (this.activity != null) {
                this.refreshLayout.setRefreshing(false);
                this.callback.onResult(o);
            } else {
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Loads the member's ordered products into an ArticleList while a modal LoadingDialog2 is
     * shown, and delivers only a non-null list to the callback.
     */
    public static class OrderProductsLoadTask extends AsyncTask {
        private Activity activity;
        private ArticleList orders;
        private SharedPreferences prefs;
        private ResultCallback callback;
        //Loading Dialog
        private LoadingDialog2 progressDialog;
        private String memberId;

        public OrderProductsLoadTask(Activity activity, ResultCallback callback, String memberId)
        {
            this.activity = activity;
            // Opens the app's private preferences, whose file name is the R.string.KEY resource;
            // the default branch of loadOrders reads the member id from them.
            this.prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
            this.callback = callback;
            this.memberId = memberId;
    }

        /**
         * Runs the request on a second thread and blocks the calling background thread with join
         * until it finishes, then returns the orders field that thread set; the Void arguments are
         * not read.
         */
        protected ArticleList loadOrders(Void... variables) {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    //currently fetch only FB ordered
                    String url = "";
                    // For the club member app id the login id is the memberId passed to the
                    // constructor and appId is that literal id; every other app sends
                    // App.appVersionName as appId and the Member_id preference, or "000" when
                    // absent, as login id. loginType is FB in both branches.
                    switch (AppUtils.getAppId(activity)) {
                        case "org.example.clubapp.member": {
                            url = App.serverHost + "?action=getMemberOrderProducts&appId=:appId&loginType=:loginType&loginId=:loginId";
                            url = url.replace(":appId", "org.example.clubapp.member");
                            url = url.replace(":loginType", "FB");
                            url = url.replace(":loginId", memberId);
                        } break;
                        default: {
                            url = App.serverHost + "?action=getMemberOrderProducts&appId=:appId&loginType=:loginType&loginId=:loginId";
                            url = url.replace(":appId", App.appVersionName);
                            url = url.replace(":loginType", "FB");
                            url = url.replace(":loginId", prefs.getString("Member_id", "000"));
                        }
                    }

                    //Now fetch the Json
                    AppUtils.trackEvent("url", url);
                    // Orders are parsed only when "status" is present and true; otherwise orders
                    // keeps its earlier value, null on a fresh task, and deliverResult makes no
                    // callback.
                    try {
                        // fetch json
                        JSONObject json = JsonFetcher.fetchJson(url);

                        // only when the status is present and true
                        if (!json.isNull("status") && json.getBoolean("status")) {
                            //now the oreders are inside data key
                            String data = json.getString("data");

                            // The orders arrive as text under "data" and are parsed again into an
                            // array.
                            JSONArray entries = new JSONArray(data);

                            int length = entries.length();
                            //assign parsed data to member variable
                            orders = new ArticleList();
                            // Each entry becomes one Article, and a missing or JSON-null key
                            // leaves its field unset. Fields are reused: createdDate goes to type,
                            // orderProductId to iconUrl, productName to linkUrl, serviceQuantity
                            // to subtitle, expiryDate to time and productDesc to date.
                            for (int i = 0; i < length; i++) {
                                ArticleList.Article item = new ArticleList.Article();
                                JSONObject itemObj = entries.getJSONObject(i);
                                if (!itemObj.isNull("orderId")) {
                                    item.setId(itemObj.getString("orderId"));
                                }
                                if (!itemObj.isNull("createdDate")) {
                                    item.setType(itemObj.getString("createdDate"));
                                }
                                if (!itemObj.isNull("orderProductId")) {
                                    item.setIconUrl(itemObj.getString("orderProductId"));
                                }
                                if (!itemObj.isNull("productName")) {
                                    item.setLinkUrl(itemObj.getString("productName"));
                                }
                                if (!itemObj.isNull("productImage")) {
                                    item.setImageUrl(itemObj.getString("productImage"));
                                }
                                if (!itemObj.isNull("serviceQuantity")) {
                                    item.setSubtitle(itemObj.getString("serviceQuantity"));
                                }
                                if (!itemObj.isNull("usedQuantity")) {
                                    item.setUsedClasses(itemObj.getString("usedQuantity"));
                                }
                                if (!itemObj.isNull("expiryDate")) {
                                    item.setTime(itemObj.getString("expiryDate"));
                                }
                                if (!itemObj.isNull("productDesc")) {
                                    item.setDate(itemObj.getString("productDesc"));
                                }

                                orders.add(item);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // Null after an error makes deliverResult skip the callback.
                        orders = null;
                    }

                    AppUtils.trackEvent("readVideo end", "readVideo end");
                }
            };

            thread.start();
            try {
                // A successful join guarantees that every write the worker made, including orders,
                // is visible to this thread.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting yields null; the worker thread is not stopped and
                // keeps running.
                return null;
            }
            return orders;
        }

        /**
         * Closes the dialog and forwards only a non-null result, so the caller gets no call on
         * failure. progressDialog is set in onPreExecute, which AsyncTask runs before this method.
         */
        protected void deliverResult(ArticleList result) {
            super.onPostExecute(result);
            if (this.activity != null) {
                // Dismiss the loading dialog
                progressDialog.cancel();
            } else {
                return;
            }
            if (result!=null) {
                callback.onResult(result);
            }
        }

        /**
         * The background phase delegates to loadOrders, whose ArticleList onPostExecute casts back
         * before passing it to deliverResult.
         */
        @Override
        protected Object doInBackground(Object[] objects) { return loadOrders(); }

        @Override
        protected void onPostExecute(Object o) { deliverResult((ArticleList) o); }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the loading dialog
            progressDialog = new LoadingDialog2(activity, 5).setTitleText("Loading");
            if(AppUtils.getAppId(activity).equals("org.example.clubapp.member")) {
                progressDialog.getProgressHelper().setBarColor(ColorUtils.getColor(activity, R.color.text_reformabit));
            }
            progressDialog.getProgressHelper().setBarColor(ColorUtils.getColor(activity, R.color.text_reformabit));
            // With setCancelable(false) the user cannot dismiss the dialog; only deliverResult
            // closes it.
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }
}
