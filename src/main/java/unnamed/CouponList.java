/*
 * Turns a JSON array of posts into Coupon entries and then, before the constructor returns,
 * fetches this device's coupon statuses into a CouponStatusMap keyed by post id. Parsing happens
 * on the calling thread; the status request runs on a separate thread, but join makes the caller
 * wait for it, so every call of the JSON constructor includes one network round trip. Network and
 * parse failures in the status request are printed and swallowed, leaving the map with whatever
 * was stored before the failure.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList extends ArrayList<CouponList.Coupon>{
    /**
     * Set to the input array's length by the JSON constructor and to 0 by the empty one; later add
     * or remove calls do not update it, so it matches size() only until the list changes.
     */
    private int count;
    private CouponStatusMap statusMap;

    /**
     * An inner, not static, class: each Coupon keeps a reference to the CouponList that created
     * it.
     */
    public class Coupon implements Serializable{
        String message;
        String name;
        String fullPicture;
        String id;
        String link;
        String createdTime;

        String couponIssued;
        String couponRemaining;

        String couponExpiryDate;
        String couponIsExpired;
        String videoUrl;
        String buttonUrl;

        public String getMessage(){
            return this.message;
        }

        public void setMessage(String message){
            this.message = message;
        }

        public String getName(){
             return this.name;
        }
        public void setName(String name){
            this.name = name;
        }

        public String getFullPicture(){
            return this.fullPicture;
        }

        public void setFullPicture(String fullPicture){
            this.fullPicture = fullPicture;
        }

        public String getId(){
            return this.id;
        }

        public void setId(String id){
            this.id = id;
        }

        public String getLink(){
            return this.link;
        }

        public void setLink(String link){
            this.link = link;
        }

        public String getCreatedTime(){
            return this.createdTime;
        }

        public void setCreatedTime(String createdTime){
            this.createdTime = createdTime;
        }

        public String getCouponIssued(){
            return this.couponIssued;
        }

        public void setCouponIssued(String couponIssued){
            this.couponIssued = couponIssued;
        }

        public String getCouponRemaining(){
            return this.couponRemaining;
        }

        public void setCouponRemaining(String couponRemaining){
            this.couponRemaining = couponRemaining;
        }

        public String getCouponIsExpired(){
            return this.couponIsExpired;
        }

        public void setCouponIsExpired(String couponIsExpired){
            this.couponIsExpired = couponIsExpired;
        }

        public String getCouponUsed(){
            // Both values must be whole-number strings: issued "10" and remaining "3" give "7". A
            // null or non-numeric value throws NumberFormatException.
            return String.valueOf(Integer.parseInt(this.getCouponIssued()) - Integer.parseInt(this.getCouponRemaining()));
        }

        public void setCouponExpiryDate(String couponExpiryDate){
            this.couponExpiryDate = couponExpiryDate;
        }

        public String getVideoUrl(){
            return this.videoUrl;
        }

        public void setVideoUrl(String videoUrl){
            this.videoUrl = videoUrl;
        }

        public String getButtonUrl(){
            return this.buttonUrl;
        }

        public void setButtonUrl(String buttonUrl){
            this.buttonUrl = buttonUrl;
        }

    }

    public CouponList(){
        this.count = 0;
    }

    public CouponList(JSONArray data, final String appId, final String urlBase, final String uuid) throws InterruptedException, JSONException {
        this.count = 0;

        this.count = data.length();

        for(int i = 0; i < this.getCount(); i++){
            // Each array element must be a JSON object; getJSONObject throws JSONException
            // otherwise and the whole constructor fails.
            JSONObject item = data.getJSONObject(i);
            CouponList.Coupon entry = new CouponList.Coupon();
            // An element without an id is still added, as a Coupon whose fields are all null; with
            // an id, each other key is copied only when present and not JSON null.
            if(!item.isNull("id")) {
                entry.setId(item.getString("id"));
                if (!item.isNull("message")) {
                    entry.setMessage(item.getString("message"));
                }
                if (!item.isNull("name")) {
                    entry.setName(item.getString("name"));
                }
                if (!item.isNull("full_picture")) {
                    entry.setFullPicture(item.getString("full_picture"));
                }
                if (!item.isNull("link")) {
                    entry.setLink(item.getString("link"));
                }
                if (!item.isNull("created_time")) {
                    entry.setCreatedTime(item.getString("created_time"));
                }
                if (!item.isNull("coupon_issued")) {
                    entry.setCouponIssued(item.getString("coupon_issued"));
                }
                if (!item.isNull("coupon_remaining")) {
                    entry.setCouponRemaining(item.getString("coupon_remaining"));
                }
                if (!item.isNull("coupon_expiry_date")) {
                    entry.setCouponExpiryDate(item.getString("coupon_expiry_date"));
                }
                if (!item.isNull("coupon_is_expired")) {
                    entry.setCouponIsExpired(item.getString("coupon_is_expired"));
                }
                if (!item.isNull("video_url")) {
                    entry.setVideoUrl(item.getString("video_url"));
                }
                if (!item.isNull("button_url")) {
                    entry.setButtonUrl(item.getString("button_url"));
                }
            }

            this.add(entry);
        }
        // Created before the thread starts, since the thread writes into it.
        this.statusMap = new CouponStatusMap();

        // Loads the device's coupon statuses; the constructor waits for it to finish
        Thread threadGet = new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = null;
                final String getMyCouponUrl = "?action=getMyCoupon&appId=:app_id&uuid=:device_uuid";
                String postId;
                String status = "0";
                String myCouponUrl = getMyCouponUrl.replace(":app_id", appId);
                // With appId "A" and uuid "U" the request becomes urlBase followed by
                // "?action=getMyCoupon&appId=A&uuid=U"; urlBase must supply everything before the
                // query string.
                myCouponUrl = urlBase + myCouponUrl.replace(":device_uuid", uuid);
                AppUtils.trackEvent("getMyCoupon", myCouponUrl);
                try {
                    // fetchJson's IOException and JSONException are caught below, after trackEvent
                    // has already recorded the URL.
                    json = JsonFetcher.fetchJson(myCouponUrl);
                    // A null response leaves the map empty without an error.
                    if(json != null){
                        if(!json.isNull("coupon_count")){
                            int couponCount = 0;
                            try {
                                couponCount = json.getInt("coupon_count");
                                JSONArray couponList;
                                if(!json.isNull("coupon_list")){
                                    couponList = json.getJSONArray("coupon_list");
                                    if(couponCount > 0){
                                        // The loop trusts coupon_count, not the array length: if
                                        // the count is larger, getJSONObject throws, the inner
                                        // catch ends the loop, and entries already put remain.
                                        for(int i = 0; i< couponCount; i++){
                                            JSONObject couponListItem = couponList.getJSONObject(i);
                                            // Both are reset per entry, so a missing post_id
                                            // stores under "0" and a missing status stores "0"
                                            // instead of carrying over the previous entry's
                                            // values.
                                            postId = "0";
                                            status = "0";
                                            if(!couponListItem.isNull("post_id")){
                                                postId = couponListItem.getString("post_id");
                                            }
                                            if(!couponListItem.isNull("status")){
                                                status = couponListItem.getString("status");
                                            }
                                            AppUtils.trackEvent("post_id+status", postId + " " + status);
                                            statusMap.put(postId, status);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        threadGet.start();
        // join blocks until run ends; an interrupt while waiting throws InterruptedException out
        // of the constructor.
        threadGet.join();

    }

    public int getCount(){
        return this.count;
    }

    /**
     * Null for a list made with the empty constructor; only the JSON constructor creates and fills
     * it.
     */
    public CouponStatusMap getStatusMap(){
        return this.statusMap;
    }

}
