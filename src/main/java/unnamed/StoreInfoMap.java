/*
 * Parses a JSON object whose top-level keys identify stores into StoreInfo records, each built
 * from that store's header image and item list. The constructor walks the item array five times,
 * each pass collecting one kind of entry: icon items, locations, the receipt text, promotions, and
 * category and playlist data. Only stores that have an item list are put into the map. The public
 * lookups take that key plus an item index, and throw NullPointerException for a key that was not
 * stored.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoMap extends HashMap<String, StoreInfoMap.StoreInfo> {

    private int count;

    /**
     * map0 and map1 hold the first two elements of an entry's "map" array inside a location map.
     */
    public static String MAP0_KEY = "map0";
    public static String MAP1_KEY = "map1";


    /**
     * These static keys name both the JSON fields and the keys of each location map, so a location
     * map uses the same names as the JSON.
     */
    public static String NAME_KEY = "name";
    public static String ADDRESS1_KEY = "address1";
    public static String ADDRESS2_KEY = "address2";
    public static String PHONE_NUMBER_KEY = "phoneNumber";
    public static String OFFICE_HOUR_KEY = "officeHour";

    /**
     * Instance key names for header, item, category and playlist fields; idKey and playlistIdKey
     * both read "id".
     */
    public String headerImageKey = "headerImage";
    public String itemListKey = "itemList";

    public String  iconImageKey = "iconImage";
    public String  textLabelKey = "textLabel";
    public String actionKey = "action";
    public String mapKey = "map";
    public String uploadReceiptTextKey = "uploadReceiptText";
    public String categoryKey = "category";
    public String playlistKey = "playlist";
    public String nameKey = "name";
    public String idKey = "id";
    public  String  playlistIdKey = "id";
    public String categoryIdKey = "categoryId";


    public StoreInfoMap(JSONObject data) throws JSONException {

        StoreInfo info;

        count = 0;
        // count is the number of top-level keys; an empty object gives 0, and the loop never reads
        // names().
        count = data.length();


        for(int i=0;i<getCount(); i++){
            ArrayList<PlaylistEntry> categoryarray;
            info = new StoreInfo();

            String key = (String) data.names().get(i);
            JSONObject values = data.getJSONObject(key);

            // headerImage is set before the item-list check, but the StoreInfo is only stored when
            // the list exists, so a store with a header and no list is dropped.
            if (!values.isNull(headerImageKey))
                info.setHeaderImage(values.getString(headerImageKey));

            // only entries that carry an item list are stored
            if(!values.isNull(itemListKey)){

                // The item list is read with getString and parsed again as a JSON array, so its
                // text must be a valid array.
                JSONArray itemsArray = new JSONArray(values.getString(itemListKey));
                int size = itemsArray.length();

                for(int ii=0;ii<size;ii++){
                    Map<String, String> itemMap;
                    JSONObject itemJSON = itemsArray.getJSONObject(ii);

                    // Only entries with an iconImage become items, so item indexes count icon
                    // entries alone: for [{"name":"A"},{"iconImage":"cart.png"}], itemIndex 0 is
                    // "cart.png" and getIconName returns "cart".
                    if (!itemJSON.isNull(iconImageKey)){
                        itemMap = new HashMap<String, String>();
                        itemMap.put(iconImageKey, itemsArray.getJSONObject(ii).getString(iconImageKey));
                        if (!itemJSON.isNull(textLabelKey))
                            itemMap.put(textLabelKey, itemsArray.getJSONObject(ii).getString(textLabelKey));
                        if (!itemJSON.isNull(actionKey))
                            itemMap.put(actionKey, itemsArray.getJSONObject(ii).getString(actionKey));

                        info.addItem((HashMap) itemMap);
                    }
                }

                for(int ii=0;ii<size;ii++){
                    Map<String, String> itemMap;
                    JSONObject itemJSON = itemsArray.getJSONObject(ii);

                    // Every entry with "name" becomes a location, and the promotion pass below
                    // tests the same "name" key, so each such entry is also added as a Promotion.
                    if (!itemJSON.isNull(NAME_KEY)){
                        itemMap = new HashMap<String, String>();
                        itemMap.put(NAME_KEY, itemsArray.getJSONObject(ii).getString(NAME_KEY));
                        if (!itemJSON.isNull(ADDRESS1_KEY))
                            itemMap.put(ADDRESS1_KEY, itemsArray.getJSONObject(ii).getString(ADDRESS1_KEY));
                        if (!itemJSON.isNull(ADDRESS2_KEY))
                            itemMap.put(ADDRESS2_KEY, itemsArray.getJSONObject(ii).getString(ADDRESS2_KEY));
                        if (!itemJSON.isNull(PHONE_NUMBER_KEY))
                            itemMap.put(PHONE_NUMBER_KEY, itemsArray.getJSONObject(ii).getString(PHONE_NUMBER_KEY));
                        if (!itemJSON.isNull(OFFICE_HOUR_KEY))
                            itemMap.put(OFFICE_HOUR_KEY, itemsArray.getJSONObject(ii).getString(OFFICE_HOUR_KEY));
                        if (!itemJSON.isNull(mapKey)) {
                            // The "map" value must be a JSON array with at least two elements; on
                            // a shorter array getString(1) throws JSONException, which stops the
                            // whole constructor.
                            JSONArray mapArray = (JSONArray) itemJSON.get(mapKey);
                            itemMap.put(MAP0_KEY,(String) mapArray.getString(0));
                            itemMap.put(MAP1_KEY,(String) mapArray.getString(1));
                        }
                        AppUtils.trackEvent("location added", "true");
                        info.addLocation((HashMap) itemMap);
                    }
                }

                // When several entries carry uploadReceiptText, the last one in array order wins.
                for(int ii=0;ii<size;ii++){
                    JSONObject itemJSON = itemsArray.getJSONObject(ii);

                    if (!itemJSON.isNull(uploadReceiptTextKey))
                        info.setUploadReceiptText(itemsArray.getJSONObject(ii).getString(uploadReceiptTextKey));
                }

                for(int ii=0;ii<size;ii++){
                    JSONObject itemJSON = itemsArray.getJSONObject(ii);

                    // Promotion fields other than name stay null when their keys are absent.
                    if (!itemJSON.isNull("name")){
                        Promotion loadingPromotion = new Promotion();
                        loadingPromotion.setName(itemsArray.getJSONObject(ii).getString("name"));
                        if (!itemJSON.isNull("title"))
                            loadingPromotion.setTitle(itemsArray.getJSONObject(ii).getString("title"));
                        if (!itemJSON.isNull("image"))
                            loadingPromotion.setImage(itemsArray.getJSONObject(ii).getString("image"));
                        if (!itemJSON.isNull("detail"))
                            loadingPromotion.setDetail(itemsArray.getJSONObject(ii).getString("detail"));

                        info.addPromotion(loadingPromotion);
                    }
                }

                for(int ii=0;ii<size;ii++){
                    JSONObject itemJSON = itemsArray.getJSONObject(ii);

                    // "category" is an object mapping category names to arrays of playlist
                    // entries. Each name becomes a key in categories, and a later item with the
                    // same name replaces the earlier list.
                    if (!itemJSON.isNull(categoryKey)) {
                        JSONObject categorytemp = itemJSON.getJSONObject(categoryKey);
                        for (int j = 0; j < categorytemp.length(); j++) {
                            String categorykey = (String) categorytemp.names().get(j);
                            categoryarray = new ArrayList<PlaylistEntry>();
                            JSONArray playlisttemp;
                            playlisttemp = categorytemp.getJSONArray(categorykey);
                            for (int k=0; k< playlisttemp.length(); k++){
                                JSONObject entry = playlisttemp.getJSONObject(k);
                                PlaylistEntry playlistEntry = new PlaylistEntry();
                                // Name and id are set only when both are present; otherwise an
                                // empty PlaylistEntry is still added, so the list length matches
                                // the JSON array.
                                if (!entry.isNull(nameKey))
                                    if (!entry.isNull(idKey)){
                                        playlistEntry.setName(entry.getString(nameKey));
                                        playlistEntry.setId(entry.getString(idKey));
                                    }
                                categoryarray.add(playlistEntry);
                            }
                            info.putCategory(categorykey, categoryarray);
                        }
                    }
                    // Builds a map from categoryId to playlist id. A repeated categoryId keeps the
                    // last id, and a later item with its own playlist replaces the whole map
                    // through setPlaylist.
                    if(!itemJSON.isNull(playlistKey)){
                        AppUtils.trackEvent("reading playlist", "reading");
                        JSONArray playlisttemp;
                        playlisttemp = itemJSON.getJSONArray(playlistKey);
                        Map<String,String> storeplaylist = new HashMap<String, String>();
                        AppUtils.trackEvent("categorytemp.length()", ""+playlisttemp.length());
                        for (int j = 0; j < playlisttemp.length(); j++) {
                            JSONObject entry = playlisttemp.getJSONObject(j);
                            if (!entry.isNull(playlistIdKey))
                                if (!entry.isNull(categoryIdKey)){
                                    AppUtils.trackEvent(playlistIdKey,  entry.getString(categoryIdKey)+" "+ entry.getString(playlistIdKey));
                                    storeplaylist.put(entry.getString(categoryIdKey), entry.getString(playlistIdKey));
                                }
                        }
                        info.setPlaylist(storeplaylist);
                    }
                }

                // Only this branch stores anything, and each top-level key appears once in the
                // JSON object, so every put adds a distinct store.
                put(key, info);
            }
        }
    }

    private int getCount() {
        return count;
    }

    /**
     * Reads the stored item map at this icon-item index; an absent store key throws
     * NullPointerException and an out-of-range index throws IndexOutOfBoundsException.
     */
    private String lookupIconImage(String majorMinorId, int index) {
        return get(majorMinorId).getItemValue(index, iconImageKey);
    }

    public StoreInfo getStore(String majorMinorId) {
        return get(majorMinorId);
    }

    public String getIconName(String majorMinorId, int itemIndex) {
        // replace removes every ".png" in the value, not just a trailing one: "a.png" gives "a".
        return lookupIconImage(majorMinorId, itemIndex).replace(".png", "");
    }

    public String getUploadReceiptText(String majorMinorId) {
        // Returns null when no item carried uploadReceiptText.
        return get(majorMinorId).getUploadReceiptText();
    }

    public String getTextLabel(String majorMinorId, int itemIndex) {
        return get(majorMinorId).getItemValue(itemIndex, textLabelKey);
    }

    public String getAction(String majorMinorId, int itemIndex) {
        return get(majorMinorId).getItemValue(itemIndex, actionKey);
    }

    /**
     * Per-store data: items and locations hold string maps keyed by the JSON field names, and
     * categories and playlist are public and can be changed by callers.
     */
    public class StoreInfo implements Serializable {

        String headerImage;
        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> locations = new ArrayList<Map<String, String>>();
        String uploadReceiptText;
        public Map<String,ArrayList<PlaylistEntry>> categories = new HashMap<String, ArrayList<PlaylistEntry>>();
        public Map<String,String> playlist = new HashMap<String, String>();
        ArrayList<Promotion> promotions = new ArrayList<>();


        public StoreInfo() {

        }

        public String getUploadReceiptText() {
            return uploadReceiptText;
        }

        /**
         * index counts only icon items, as filled by the first parsing pass; a key absent from
         * that map returns null.
         */
        public String getItemValue(int index, String key) {
            return items.get(index).get(key);
        }

        public void addPromotion(Promotion promotion) {
            promotions.add(promotion);
        }

        public void setHeaderImage(String key) {
            headerImage = key;
        }

        public void putCategory(String nameKey, ArrayList<PlaylistEntry> array) {
            categories.put(nameKey, array);
        }

        public void addItem(HashMap map) {
            items.add(map);
        }

        /**
         * Replaces the map reference rather than merging, so only the last playlist parsed
         * remains.
         */
        public void setPlaylist(Map playlistIn) {
            playlist = playlistIn;
        }

        /**
         * Location indexes count only entries that had a name; address and map keys may be absent,
         * and then this returns null.
         */
        public String getLocationValue(int index, String mapKey) {
            return locations.get(index).get(mapKey);
        }

        public ArrayList getLocations() {
            return locations;
        }

        public void setUploadReceiptText(String uploadReceiptText) {
            this.uploadReceiptText = uploadReceiptText;
        }

        public void addLocation(HashMap map) {
            locations.add(map);
        }

        public ArrayList getItems() {
            return items;
        }

        public ArrayList<PlaylistEntry> getCategory(String key) {
            return categories.get(key);
        }

        public Map getPlaylist() {
            return playlist;
        }

        public ArrayList<Promotion> getPromotions() {
            return promotions;
        }
    }
    /**
     * One playlist entry inside a category; both fields stay null unless the JSON had both name
     * and id.
     */
    public class PlaylistEntry implements Serializable {

        String name;
        String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
    /**
     * One promotion built from an item entry's name, title, image and detail.
     */
    public class Promotion implements Serializable {

        String name;
        String title;
        String image;
        String detail;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
