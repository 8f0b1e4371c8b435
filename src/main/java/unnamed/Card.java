/*
 * Models a card with a heading, caption, footer, an expanded flag and a list of details, where
 * each detail pairs keys with values by position and keeps notes, urls and tags indexed the same
 * way. None of the lists is created here: setItems and each list setter must be called before the
 * matching add or get method, or these throw NullPointerException.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class Card implements Serializable{

    private String heading;
    private String caption;
    private String footer;
    private boolean expanded;
    /**
     * Starts null; addItem appends to the very list passed to setItems, so additions also show in
     * the caller's list.
     */
    private ArrayList<CardDetail> items;

    public static class CardDetail implements Serializable{
        private String name;
        private String description;
        /**
         * keys and values are parallel: the key and the value at the same position form one row.
         */
        private ArrayList<String> keys;
        private ArrayList<String> values;
        private ArrayList<String> notes;
        private ArrayList<String> urls;
        private ArrayList<String> tags;

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setKeys(ArrayList<String> keys) {
            this.keys = keys;
        }

        public void setValues(ArrayList<String> values) {
            this.values = values;
        }

        public void setNotes(ArrayList<String> notes) {
            this.notes = notes;
        }

        public void setTags(ArrayList<String> tags) {
            this.tags = tags;
        }


        public String getDescription() {
            return description;
        }
        /**
         * Counts rows only when keys and values agree in length: 3 keys and 3 values give 3, while
         * 3 keys and 2 values give 0, so a mismatch shows no rows instead of reaching a missing
         * value. Throws NullPointerException if either list was never set.
         */
        public int getSize(){
            if(keys.size() == values.size()){
                return keys.size();
            } else {
                return 0;
            }
        }

        public String getKey(int pos) {
            return keys.get(pos);
        }

        public String getValue(int pos) {
            return values.get(pos);
        }

        /**
         * Notes, urls and tags are not checked by getSize; a position past their end throws
         * IndexOutOfBoundsException.
         */
        public String getNote(int pos) {
            return notes.get(pos);
        }

        public String getUrl(int pos) {
            return urls.get(pos);
        }

        public String getTag(int pos) {
            return tags.get(pos);
        }


        public void addKey(String s) {
            keys.add(s);
        }

        public void addValue(String s) {
            values.add(s);
        }

        public void addNote(String s) {
            notes.add(s);
        }

        public void addTag(String s) {
            tags.add(s);
        }

        public void setUrls(ArrayList<String> urls) {
            this.urls = urls;
        }

        public void addUrl(String s) {
            urls.add(s);
        }
    }

    public String getCaption(){
        return caption;
    }

    public void setCaption(String caption){
        this.caption = caption;
    }


    public ArrayList<CardDetail> getItems() {
        return items;
    }

    public void setItems(ArrayList<CardDetail> items) {
        this.items = items;
    }

    public void addItem(CardDetail item){
        this.items.add(item);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
