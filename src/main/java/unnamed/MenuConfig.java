/*
 * Reads a JSON array of menu entries into MenuItem2 objects, keeping the full list in input order
 * plus one list of entries flagged for before login and one for after login. While parsing it
 * records the highest section number and, by asking SettingsMap which view each action opens,
 * whether any entry leads to an album, news, video or product view. The whole configuration can
 * travel in a Parcel; writeToParcel and the Parcel constructor must keep the same field order, or
 * every later field is read as the wrong type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig implements Parcelable {
    /**
     * After JSON parsing the two login lists hold the same MenuItem2 objects as items, but after a
     * Parcel round trip each list is rebuilt with its own copies.
     */
    private ArrayList<MenuItem2> items;
    private ArrayList<MenuItem2> afterLoginItems;
    private ArrayList<MenuItem2> beforeLoginItems;

    /**
     * Public and writable from outside; the JSON constructor sets it true when at least one entry
     * has afterLogin.
     */
    public boolean hasAfterLoginItems = false;
    /**
     * Starts at 0, so a menu whose sections are all negative keeps 0.
     */
    private int maxSection = 0;

    private boolean hasAlbumView = false;
    private boolean hasNewsView = false;
    private boolean hasVideoView = false;
    private boolean hasProductView = false;

    /**
     * Values for mode; the JSON constructor sets ORIGINAL and setMode accepts any string.
     */
    public static String ORIGINAL = "Original";
    public static String BEFORE_LOGIN = "Before";
    public static String AFTER_LOGIN = "After";
    private String mode;

    static class MenuItem2 implements Parcelable {
        String content;
        String name;
        String icon;
        String action;
        int section;
        boolean beforeLogin = false;
        boolean afterLogin = false;

        public MenuItem2() {
        }

        /**
         * Reads in the order writeToParcel writes: four strings, the section int, then the two
         * flags as bytes where any non-zero byte means true.
         */
        protected MenuItem2(Parcel in) {
            this.content = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.action = in.readString();
            this.section = in.readInt();
            this.beforeLogin = in.readByte() != 0;
            this.afterLogin = in.readByte() != 0;
        }

        /**
         * Lets createTypedArrayList rebuild each entry through the Parcel constructor.
         */
        public static Creator<MenuItem2> CREATOR = new Creator<MenuItem2>() {
            @Override
            public MenuItem2 createFromParcel(Parcel in) {
                return new MenuItem2(in);
            }

            @Override
            public MenuItem2[] newArray(int size) {
                return new MenuItem2[size];
            }
        };

        public void setContent(String content){
            this.content = content;
        }

        public void setName(String name){
            this.name = name;
        }

        public void setIcon(String icon){
            this.icon = icon;
        }

        public void setAction(String action){
            this.action = action;
        }

        public void setSection(int section){
            this.section = section;
        }

        public String getContent(){
            return this.content;
        }

        public String getName(){
            return this.name;
        }

        public String getIcon(){
            return this.icon;
        }

        public String getAction(){
            return this.action;
        }

        public int getSection(){
            return this.section;
        }

        public void setBeforeLogin(boolean beforeLogin){
            this.beforeLogin = beforeLogin;
        }

        public void setAfterLogin(boolean afterLogin){
            this.afterLogin = afterLogin;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.content);
            parcel.writeString(this.name);
            parcel.writeString(this.icon);
            parcel.writeString(this.action);
            parcel.writeInt(this.section);
            parcel.writeByte((byte) (this.beforeLogin ? 1 : 0));
            parcel.writeByte((byte) (this.afterLogin ? 1 : 0));
        }
    }

    protected MenuConfig(Parcel in) {
        this.maxSection = in.readInt();
        // Same order as writeToParcel below: maxSection, the three lists, four view flags, mode,
        // then hasAfterLoginItems.
        this.items = in.createTypedArrayList(MenuItem2.CREATOR);
        this.afterLoginItems = in.createTypedArrayList(MenuItem2.CREATOR);
        this.beforeLoginItems = in.createTypedArrayList(MenuItem2.CREATOR);
        this.hasAlbumView = in.readByte() != 0;
        this.hasNewsView = in.readByte() != 0;
        this.hasVideoView = in.readByte() != 0;
        this.hasProductView = in.readByte() != 0;
        this.mode = in.readString();
        this.hasAfterLoginItems = in.readByte() != 0;
    }

    /**
     * settings is consulted only for entries that have an action, and must not be null then. A
     * missing or JSON-null key leaves that field at its default: null, 0 or false.
     */
    public MenuConfig(JSONArray jsonMenuItems, SettingsMap settings) throws JSONException {
        int cntItem = jsonMenuItems.length();
        this.items = new ArrayList<MenuItem2>();
        this.afterLoginItems = new ArrayList<MenuItem2>();
        this.beforeLoginItems = new ArrayList<MenuItem2>();
        this.maxSection = 0;
        this.mode = ORIGINAL;

        for(int i = 0; i < cntItem; i++){
            JSONObject jsonItem = jsonMenuItems.getJSONObject(i);
            MenuItem2 item = new MenuItem2();
            if(!jsonItem.isNull("content")){
                item.setContent(jsonItem.getString("content"));
            }
            if(!jsonItem.isNull("name")){
                item.setName(jsonItem.getString("name"));
            }
            if(!jsonItem.isNull("icon")){
                item.setIcon(jsonItem.getString("icon"));
            }
            if(!jsonItem.isNull("action")){
                item.setAction(jsonItem.getString("action"));
                // Only the four exact view names set a flag; a null or other name changes nothing,
                // and flags are never cleared, so one matching entry is enough.
                String viewName = settings.getView(item.getAction());
                if(viewName != null){
                    if(viewName.equals("videoView")) {
                        this.hasVideoView = true;
                    } else if(viewName.equals("newsView")){
                        this.hasNewsView = true;
                    } else if(viewName.equals("albumView")) {
                        this.hasAlbumView = true;
                    } else if(viewName.equals("productView")) {
                        this.hasProductView = true;
                    }
                }
            }
            if(!jsonItem.isNull("section")){
                item.setSection(jsonItem.getInt("section"));
                // With sections 1, 3 and 2 the maximum ends at 3.
                if((jsonItem.getInt("section") > this.maxSection)){
                    this.maxSection = jsonItem.getInt("section");
                }
            }
            if(!jsonItem.isNull("beforeLogin")){
                item.setBeforeLogin(jsonItem.getBoolean("beforeLogin"));
            }
            if(!jsonItem.isNull("afterLogin")){
                item.setAfterLogin(jsonItem.getBoolean("afterLogin"));
            }
            // The entry at index 8, the ninth, never joins beforeLoginItems even when flagged,
            // though it still goes into items and, if flagged, afterLoginItems. An entry flagged
            // both ways appears in both login lists.
            if(item.beforeLogin && i != 8){
                this.beforeLoginItems.add(item);
            }
            if(item.afterLogin){
                this.afterLoginItems.add(item);
            }

            // Every entry lands in items whatever its flags, so getItemCount and the index getters
            // cover the whole menu.
            this.items.add(item);
        }
        if(afterLoginItems.size() > 0){
            this.hasAfterLoginItems = true;
        }
    }

    public int getItemCount(){
        return this.items.size();
    }

    /**
     * Index getters read items only; an index outside 0 to getItemCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public String getContent(int index){
        return this.items.get(index).getContent();
    }

    public String getName(int index){
        return this.items.get(index).getName();
    }

    public String getIcon(int i){
        return this.items.get(i).getIcon();
    }

    public String getAction(int i){
        return this.items.get(i).getAction();
    }

    public int getSection(int i){
        return this.items.get(i).getSection();
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public ArrayList<MenuItem2> getAfterLoginItems(){
        return this.afterLoginItems;
    }

    public ArrayList<MenuItem2> getBeforeLoginItems(){
        return this.beforeLoginItems;
    }

    /**
     * Replaces only items; the login lists, view flags, maxSection and hasAfterLoginItems keep the
     * values computed from the JSON.
     */
    public void setItems(ArrayList<MenuItem2> items){
        this.items = items;
    }

    public static Creator<MenuConfig> CREATOR = new Creator<MenuConfig>() {
        @Override
        public MenuConfig createFromParcel(Parcel in) {
            return new MenuConfig(in);
        }

        @Override
        public MenuConfig[] newArray(int size) {
            return new MenuConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.maxSection);
        parcel.writeTypedList(this.items);
        parcel.writeTypedList(this.afterLoginItems);
        parcel.writeTypedList(this.beforeLoginItems);
        parcel.writeByte((byte) (this.hasAlbumView ? 1 : 0));
        parcel.writeByte((byte) (this.hasNewsView ? 1 : 0));
        parcel.writeByte((byte) (this.hasVideoView ? 1 : 0));
        parcel.writeByte((byte) (this.hasProductView ? 1 : 0));
        parcel.writeString(this.mode);
        // Written last, so the Parcel constructor must read it last.
        parcel.writeByte((byte) (this.hasAfterLoginItems ? 1 : 0));
    }


}
