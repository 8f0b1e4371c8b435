/*
 * Converts a JSON array of message objects into a serializable list of Message entries, one per
 * element and in array order. Each known JSON key is copied into the matching Message field when
 * present and not null, so absent keys leave fields null. The only change made to a value is on
 * "ImgSrc64", where a single comma-separated token is kept. Message is an inner class, so
 * serializing one also writes its enclosing list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList extends ArrayList<MessageList.Message> implements Serializable{

    /**
     * Empty list for callers that fill it with add.
     */
    public MessageList(){

    }

    public MessageList(JSONArray data) throws JSONException {

        Message message;

        // Each element must be a JSON object, or getJSONObject throws JSONException and
        // construction stops.
        int size = data.length();

        for(int i=0;i<size;i++){

            JSONObject value = data.getJSONObject(i);
            message = new Message();

            // JSON keys are case-sensitive and mix styles ("MsgContent" beside "messageId"), so
            // each check must match the server key exactly.
            if (!value.isNull("MsgContent"))
                message.setMsgContent(value.getString("MsgContent"));

            if (!value.isNull("MsgType"))
                message.setMsgType(value.getString("MsgType"));

            if (!value.isNull("ImgSrc"))
                message.setImgSrc(value.getString("ImgSrc"));

            if (!value.isNull("ImgSrc64")) {
                // keep only the part after the first comma
                String temp = value.getString("ImgSrc64");
                // StringTokenizer skips empty tokens and the second token is kept: "head,body"
                // keeps "body", "a,b,c" keeps only "b", and ",x,y" keeps "y". A value with fewer
                // than two non-empty tokens makes nextToken throw NoSuchElementException.
                StringTokenizer st = new StringTokenizer(temp, ",");
                st.nextToken();
                String temp2 = st.nextToken();
                message.setImgSrc64(temp2);
            }

            if (!value.isNull("ImgSrc64enc"))
                message.setImgSrc64enc(value.getString("ImgSrc64enc"));

            if (!value.isNull("CreateDateTime"))
                message.setCreateDateTime(value.getString("CreateDateTime"));

            if (!value.isNull("Username"))
                message.setUsername(value.getString("Username"));

            if (!value.isNull("UserTel"))
                message.setUserTel(value.getString("UserTel"));

            if (!value.isNull("OrderNumber"))
                message.setOrderNumber(value.getString("OrderNumber"));

            if (!value.isNull("OrderAmount"))
                message.setOrderAmount(value.getString("OrderAmount"));

            if (!value.isNull("messageId"))
                message.setMessageId(value.getString("messageId"));

            if (!value.isNull("loginId"))
                message.setLoginId(value.getString("loginId"));

            if (!value.isNull("videoId"))
                message.setVideoId(value.getString("videoId"));

            if (!value.isNull("messageType"))
                message.setMessageType(value.getString("messageType"));

            if (!value.isNull("message"))
                message.setMessage(value.getString("message"));

            if (!value.isNull("fileUrl"))
                message.setFileUrl(value.getString("fileUrl"));

            if (!value.isNull("timestamp"))
                message.setTimestamp(value.getString("timestamp"));

            this.add(message);

        }

    }

    /**
     * Holds every parsed field as a string, including dates, amounts and the timestamp, with no
     * parsing or checking.
     */
    public class Message implements Serializable{

        private String msgContent;
        private String msgType;
        private String imgSrc64enc;
        /**
         * Holds the token kept from "ImgSrc64"; imgSrc64enc holds "ImgSrc64enc" unchanged.
         */
        private String imgSrc64;
        private String imgSrc;
        /**
         * createDateTime and timestamp are separate fields, filled from "CreateDateTime" and
         * "timestamp" respectively.
         */
        private String createDateTime;
        private String username;
        private String userTel;
        private String orderNumber;
        private String orderAmount;
        /**
         * messageId, loginId and videoId are kept as strings exactly as the server sent them.
         */
        private String messageId;
        private String loginId;
        private String videoId;
        private String messageType;
        private String message;
        private String fileUrl;
        private String timestamp;

        /**
         * Returns null when the element had no "videoId" or it was JSON null.
         */
        public String getVideoId() {
            return videoId;
        }

        public void setMsgContent(String msgContent){
            this.msgContent = msgContent;
        }

        public String getMsgType(){
            return msgType;
        }

        public void setMsgType(String msgType){
            this.msgType = msgType;
        }

        public String getImgSrc(){
            return imgSrc;
        }

        public void setImgSrc(String imgSrc){
            this.imgSrc = imgSrc;
        }

        public String getFileUrl(){
            return fileUrl;
        }

        public void setImgSrc64(String imgSrc64){
            this.imgSrc64 = imgSrc64;
        }

        public String getCreateDateTime(){
            return createDateTime;
        }

        public void setImgSrc64enc(String imgSrc64enc){
            this.imgSrc64enc = imgSrc64enc;
        }

        public String getMsgContent(){
            return msgContent;
        }

        public void setCreateDateTime(String createDateTime){
            this.createDateTime = createDateTime;
        }

        /**
         * Returns the "message" key's text, which is separate from msgContent, filled from
         * "MsgContent".
         */
        public String getMessage(){return message;}

        public void setUsername(String Username){
            this.username = Username;
        }

        public String getTimestamp(){return timestamp;}

        public void setUserTel(String UserTel){
            this.userTel = UserTel;
        }

        /**
         * Comes from "messageType" and is separate from msgType, which comes from "MsgType".
         */
        public String getMessageType(){return messageType;}

        public void setOrderNumber(String OrderNumber){
            this.orderNumber = OrderNumber;
        }

        public void setOrderAmount(String OrderAmount){
            this.orderAmount = OrderAmount;
        }

        public void setMessageId(String id) {
            messageId = id;
        }

        public void setLoginId(String id) {
            loginId = id;
        }

        public void setVideoId(String ids) {
            videoId = ids;
        }

        public void setMessageType(String type) {
            messageType = type;
        }

        public void setMessage(String msg) {
            message = msg;
        }

        public void setFileUrl(String url) {
            fileUrl = url;
        }

        public void setTimestamp(String timstamp) {
            this.timestamp = timstamp;
        }
    }
}
