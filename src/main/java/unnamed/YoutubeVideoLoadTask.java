/*
 * Fetches the video list for one YouTube source id in an AsyncTask and passes it to a
 * VideoListFragment acting as ResultCallback. The URL is built by replacing placeholders in the
 * same query format as the video loader in AsyncLoaders, and the parsed YoutubeVideoList is
 * labelled with the source id. The refresh spinner runs from onPreExecute until onPostExecute. A
 * failed fetch or parse gives null, which stops the spinner but never reaches the callback.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoLoadTask extends AsyncTask {
    Activity activity;
    YoutubeVideoList videos;
    private String sourceId;
    private String baseUrl;
    private String appId;
    ResultCallback callback;
    //Loading circle in top of list view
    SwipeRefreshLayout refreshLayout;

    public YoutubeVideoLoadTask(Activity activity, String channelName, String sourceId, SwipeRefreshLayout refreshLayout, String baseUrl, String appId, VideoListFragment callback)
    {
        this.activity = activity;


        this.sourceId = sourceId;
        this.refreshLayout = refreshLayout;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.callback = callback;
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        //construct url
        String url = this.baseUrl + "?action=getVideoList&appId=:app_id&sourceType=:sourceType&sourceId=:sourceid";
        url = url.replace(":app_id", this.appId);
        url = url.replace(":sourceType", "youtube");
        // With appId a1 and sourceId s9 the query becomes
        // ?action=getVideoList&appId=a1&sourceType=youtube&sourceId=s9.
        url = url.replace(":sourceid", this.sourceId);

        AppUtils.trackEvent("url", url);
        try {
            // fetch json
            JSONObject json = JsonFetcher.fetchJson(url);

            this.videos = new YoutubeVideoList(json);
            // The list is labelled with the source id it was fetched for.
            this.videos.setLabel(this.sourceId);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Returning early skips the end-of-read tracking event.
            return null;
        }
        AppUtils.trackEvent("readVideo end", "readVideo end");
        return this.videos;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Without an activity reference nothing more happens; otherwise the spinner is stopped if
        // it is still running.
        if (this.activity != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            return;
        }
        // Null results are dropped, so the callback only ever receives a parsed list.
        if (o != null) {
            this.callback.onResult(o);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Show refreshing.
        refreshLayout.setRefreshing(true);
    }
}
