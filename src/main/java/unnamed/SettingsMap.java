/*
 * Maps each top-level key of a JSON object to a Setting holding its type, view and value strings,
 * and looks those up by key. A key that is not in the map gets an empty string instead of an
 * exception.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMap extends HashMap<String, SettingsMap.Setting> {

    private int count;

    public SettingsMap(JSONObject data) throws JSONException {

        Setting setting;

        count = 0;
        // The loop indexes names() by position; an empty object yields count 0, so names() is
        // never read.
        count = data.length();

        for(int i=0;i<getCount();i++){
            String key = (String) data.names().get(i);
            JSONObject values = data.getJSONObject(key);

            setting = new Setting();

            if(!values.isNull("type"))
                setting.setType(values.getString("type"));

            if(!values.isNull("view"))
                setting.setView(values.getString("view"));

            if(!values.isNull("value"))
                setting.setValue(values.getString("value"));

            this.put(key, setting);
        }
    }

    /**
     * Returns count in both branches; zero passes through unchanged.
     */
    private int getCount() {
        if(count ==0)
            return 0;
        else
            return count;
    }

    /**
     * An absent id makes get return null and the call throw, which is caught to return "". A
     * present id whose "type" was missing returns null instead: {"a":{"view":"x"}} gives
     * getType("a") null but getType("b") "".
     */
    public String getType(String id){
        try {
            return this.get(id).getType();
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getView(String id){
        try {
            return this.get(id).getView();
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getValue(String id) {
        try {
            return this.get(id).getValue();
        }catch (NullPointerException e){
            return "";
        }

    }

    class Setting implements Serializable{
        String type;
        String view;
        String value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
