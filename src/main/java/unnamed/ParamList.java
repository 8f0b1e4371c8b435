/*
 * Flattens a JSON object into a list of name and value pairs, in the order names() returns the
 * keys.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamList extends ArrayList<ParamList.Param>{

    private int count;

    public class Param implements Serializable{
        String name;
        String value;

        public String getName(){
            return this.name;
        }

        public void setName(String name){
            this.name = name;
        }

        public String getValue(){
            return this.value;
        }

        public void setValue(String value){
            this.value = value;
        }
    }

    public ParamList(){
        this.count = 0;
    }

    public ParamList(JSONObject data) throws JSONException {
        this.count = 0;

        this.count = data.length();

        // An empty object gives count 0, so names(), which returns null for an empty object, is
        // never called.
        for(int i = 0; i < this.getCount(); i++){
            Param item = new Param();
            item.setName((String) data.names().get(i));
            // The cast needs every value to be a JSON string; a number, boolean or nested object
            // throws ClassCastException.
            item.setValue((String) data.get(item.getName()));
            this.add(item);
        }
    }

    private int getCount(){
        return this.count;
    }

    public String getName(int pos){
        return this.get(pos).getName();
    }

    /**
     * Compares exact names with equals and stops at the first match; returns false for an empty
     * list.
     */
    public boolean containsName(String name){
        boolean contains = false;
        for (Param item: this) {
            if (item.getName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public String getValue(int pos){
        return this.get(pos).getValue();
    }

}
