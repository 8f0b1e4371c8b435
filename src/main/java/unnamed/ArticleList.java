/*
 * Holds a list of Article entries, each a serializable set of string fields that callers fill with
 * setters and read with getters. The same Article also carries order data: the order getters read
 * the article fields under other names, so one setter call changes both what an article shows and
 * what an order shows. All fields stay null until set.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleList extends ArrayList<ArticleList.Article> {

    /**
     * Every field starts null; getters return whatever was last set, null included, with no
     * defaults.
     */
    public static class Article implements Serializable{

        private String id;
        private String type;
        private String iconUrl;
        private String title;
        private String subtitle;
        private String imageUrl;
        private String linkUrl;
        private String date;
        private String time;

        public void setId(String id){
            this.id = id;
        }

        public String getIconUrl(){
            return this.iconUrl;
        }

        public void setType(String type){
            this.type = type;
        }

        public String getType(){
            return this.type;
        }

        public void setIconUrl(String iconUrl){
            this.iconUrl = iconUrl;
        }

        public String getTitle(){
            return this.title;
        }

        public void setTitle(String title){
            this.title = title;
        }

        public String getImageUrl(){
            return this.imageUrl;
        }

        public void setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
        }

        public String getLinkUrl(){
            return this.linkUrl;
        }

        public void setLinkUrl(String linkUrl){
            this.linkUrl = linkUrl;
        }

        public String getSubtitle(){
            return this.subtitle;
        }

        public void setSubtitle(String subtitle){
            this.subtitle = subtitle;
        }

        public String getDate(){
            return this.date;
        }

        public void setDate(String date){
            this.date = date;
        }

        public String getTime(){
            return this.time;
        }

        public void setTime(String time){
            this.time = time;
        }

        // the order fields, as OrderProductsLoadTask stores them
        private String usedClasses;

        /**
         * usedClasses is the one order value with a field of its own; the other order values share
         * the article fields above.
         */
        public void setUsedClasses(String usedClasses){
            this.usedClasses = usedClasses;
        }

        public String getUsedClasses(){
            return this.usedClasses;
        }

        // orderProductId: the list shows it and the detail page posts it
        public String getOrderNumber(){
            // Reads iconUrl, so an order number must be stored with setIconUrl; likewise buy date
            // comes from type, plan name from linkUrl, total classes from subtitle, due date from
            // time and description from date.
            return this.iconUrl;
        }

        // createdDate
        public String getBuyDate(){
            return this.type;
        }

        // productName
        public String getPlanName(){
            return this.linkUrl;
        }

        // serviceQuantity
        public String getTotalClasses(){
            return this.subtitle;
        }

        // expiryDate
        public String getDueDate(){
            return this.time;
        }

        // productDesc
        public String getDescription(){
            return this.date;
        }


    }
}
