/*
 * Loads the video purchases for one login id and turns them into a list of Card objects for a
 * callback. loadVideos walks the response's data array and maps each entry to a Card and each of
 * its video groups to a CardDetail. Each usable video becomes one entry in five parallel lists of
 * that CardDetail. The video id is passed through AppUtils.encrypt with "FB" plus the login id
 * before it is stored. The AsyncTask methods show the refresh spinner, run loadVideos off the main
 * thread and hand a non-null list to the callback.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频列表 将数据写入 videos 中
 */

public class VideoListTask extends AsyncTask {
    /**
     * Rebuilt on each load, and set to null when the request or parsing fails.
     */
    private ArrayList videos;
    private Activity activity;
    private ResultCallback callback;
    /**
     * Required, because onPreExecute and deliverVideos use it without a null check.
     */
    private SwipeRefreshLayout refreshLayout;
    private String loginId;

    public VideoListTask(Activity activity, ResultCallback callback, SwipeRefreshLayout refreshLayout, String loginId) {
        this.activity = activity;
        this.callback = callback;
        this.refreshLayout = refreshLayout;
        this.loginId = loginId;
    }


    // 获取视频列表
    protected ArrayList loadVideos(Void... params) {

        // 初始化videos列表
        videos = new ArrayList();

        // 生成请求URL
        String url = AppUtils.sportsApiUrl + "?" +
                "action=getVideoListByLoginId&" +
                "appId=com.example.sports.fitness&" +
                "loginType=FB&" +
                "loginId=" + loginId;

        // With login id "123" the URL ends in "&loginType=FB&loginId=123". A null login id is
        // appended as the text "null".
        AppUtils.trackEvent("url", url);

        try {

            // 发送请求（url）并解析数据到JSONObject中
            JSONObject response = JsonFetcher.fetchJson(url);

            // 获取response中data内容
            String data = response.getString("data");

            // 将data内容解析为JSONArray
            JSONArray dataList = new JSONArray(data);
            JSONObject jsonObject;

            int n = dataList.length();
            JSONArray videoGroupList;
            JSONObject videoGroup;
            // Every element of the data array becomes exactly one Card, even when none of its keys
            // are present.
            for (int i = 0; i < n; i++) {
                // 初始化一个Card对象
                Card card = new Card();

                jsonObject = dataList.getJSONObject(i);

                // 写入Heading
                if (!jsonObject.isNull("serviceId")) {
                    // An absent or null key leaves that Card field at whatever Card sets by
                    // default.
                    card.setHeading(jsonObject.getString("serviceId"));
                }

                // 写入Caption
                if (!jsonObject.isNull("serviceName")) {
                    card.setCaption(jsonObject.getString("serviceName"));
                }

                // 写入Footer
                if (!jsonObject.isNull("purchaseDate")) {
                    card.setFooter(jsonObject.getString("purchaseDate"));
                }

                // 写入isExpanded
                if (!jsonObject.isNull("isCompleted")) {
                    card.setExpanded(jsonObject.getBoolean("isCompleted"));
                }

                // 当videoGroupList存在时提取arrayList
                if (!jsonObject.isNull("videoGroupList")) {
                    // 获取videoGroupList的JSON格式的Array
                    videoGroupList = jsonObject.getJSONArray("videoGroupList");
                    int groupLength = videoGroupList.length();
                    // 建立Card对象中的ArrayList
                    ArrayList<Card.CardDetail> cardDetailList = new ArrayList<>(groupLength);
                    // The list is attached while still empty; groups are added afterwards through
                    // card.addItem.
                    card.setItems(cardDetailList);
                    for (int j = 0; j < groupLength; j++) {
                        // 获取Group 打开videoGroup
                        videoGroup = videoGroupList.getJSONObject(j);
                        // 创建CardDetail
                        Card.CardDetail cardDetail = new Card.CardDetail();

                        // 从Group中获取id
                        if (!videoGroup.isNull("videoGroupId")) {
                            // The group id is stored as the detail's name, and the group name as
                            // its description.
                            cardDetail.setName(videoGroup.getString("videoGroupId"));
                        }

                        // 从Group中获取name
                        if (!videoGroup.isNull("videoGroupName")) {
                            cardDetail.setDescription(videoGroup.getString("videoGroupName"));
                        }

                        // 从Group中获取videoList
                        if (!videoGroup.isNull("videoList")) {
                            JSONArray videoList = videoGroup.getJSONArray("videoList");
                            int videoListLength = videoList.length();

                            // The capacity is the video count; a skipped video simply leaves fewer
                            // entries.
                            cardDetail.setKeys(new ArrayList<String>(videoListLength));       //videoId
                            cardDetail.setUrls(new ArrayList<String>(videoListLength));       //videoTitle
                            cardDetail.setNotes(new ArrayList<String>(videoListLength));      //videoDescription
                            cardDetail.setTags(new ArrayList<String>(videoListLength));       //videoThumbnails
                            cardDetail.setValues(new ArrayList<String>(videoListLength));     //expiryDate

                            // 从videoList中获取视频信息
                            for (int k = 0; k < videoListLength; k++) {
                                // jsonObject is reused for the video here. The outer entry's keys
                                // were all read above, and nothing later in this iteration reads
                                // it again.
                                jsonObject = videoList.getJSONObject(k);
                                // the lists below run in parallel, one entry per video: a video without its id or expiry date is left out
                                if (jsonObject.isNull("videoId") || loginId == null || jsonObject.isNull("expiryDate")) {
                                    // A null loginId skips every video, so each group ends up with
                                    // empty lists.
                                    continue;
                                }

                                //写入videoId
                                if (!jsonObject.isNull("videoId") && loginId != null) {
                                    //用 FB+loginId 处理videoId
                                    AppUtils.trackEvent("encrypted", jsonObject.getString("videoId"));
                                    AppUtils.trackEvent("decrypted", AppUtils.encrypt(jsonObject.getString("videoId"), "FB" + loginId));
                                    // The key is AppUtils.encrypt of the video id with "FB" plus
                                    // the login id; login id "42", for example, uses "FB42".
                                    cardDetail.addKey(AppUtils.encrypt(jsonObject.getString("videoId"), "FB" + loginId));
                                }
                                //写入videoTitle
                                if (!jsonObject.isNull("videoTitle")) {
                                    cardDetail.addUrl(jsonObject.getString("videoTitle"));
                                } else {
                                    // null is added instead of skipping so the title list stays
                                    // index-aligned with the keys. The note and tag lists below
                                    // follow the same rule.
                                    cardDetail.addUrl(null);
                                }
                                //写入videoDescription
                                if (!jsonObject.isNull("videoDescription")) {
                                    cardDetail.addNote(jsonObject.getString("videoDescription"));
                                } else {
                                    cardDetail.addNote(null);
                                }
                                //写入videoThumbnails
                                if (!jsonObject.isNull("videoThumbnails")) {
                                    cardDetail.addTag(jsonObject.getString("videoThumbnails"));
                                } else {
                                    cardDetail.addTag(null);
                                }

                                //写入expiryDate
                                if (!jsonObject.isNull("expiryDate")) {
                                    // The skip check guarantees expiryDate here, so every stored
                                    // video gets exactly one value entry.
                                    cardDetail.addValue(jsonObject.getString("expiryDate"));
                                }
                            }
                        }
                        // The group is added even when its videoList is absent; in that case the
                        // list setters above are not called.
                        card.addItem(cardDetail);
                    }
                }
                videos.add(card);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Any I/O or JSON failure discards the cards built so far, and the method returns
            // null.
            videos = null;
        }

        // 调试用信息
        AppUtils.trackEvent("readVideo end", "readVideo end");
        return videos;
    }

    /**
     * Called from onPostExecute. Without an activity nothing happens; otherwise the spinner stops
     * first, and a null list (failed load) is not passed to the callback.
     */
    protected void deliverVideos(ArrayList videos) {
        super.onPostExecute(videos);

        if (this.activity != null) {
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false);
            }
            if (videos != null) {
                this.callback.onResult(videos);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        // loadVideos reads only fields set in the constructor.
        return this.loadVideos();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast matches loadVideos, which returns an ArrayList or null.
        this.deliverVideos((ArrayList) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Switched on before the load; deliverVideos switches it off.
        this.refreshLayout.setRefreshing(true);
    }
}
