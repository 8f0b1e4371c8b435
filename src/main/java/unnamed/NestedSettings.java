/*
 * Copies a JSON object of sections, each itself an object of named values, into a map from section
 * name to a map of item names to strings, and carries that map through a Parcel by Java
 * serialization.
 */
package unnamed;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NestedSettings implements Parcelable{

    private int size;
    private HashMap<String, HashMap> sections;

    protected NestedSettings(Parcel in) {
        this.size = in.readInt();
        this.sections = (HashMap<String, HashMap>) in.readSerializable();
    }

    public static Creator<NestedSettings> CREATOR = new Creator<NestedSettings>() {
        @Override
        public NestedSettings createFromParcel(Parcel p) {
            return new NestedSettings(p);
        }

        @Override
        public NestedSettings[] newArray(int size) {
            return new NestedSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.size);
        parcel.writeSerializable(this.sections);
    }

    public NestedSettings(JSONObject jsonResult, Activity activity) throws JSONException {
        // size counts every top-level key, including sections that are empty and so never stored.
        this.size = jsonResult.length();
        this.sections = new HashMap<String, HashMap>();
        for(int i = 0; i < this.getSize(); i++){
            String sectionName = (String) jsonResult.names().get(i);
            // Every top-level value must be a JSON object, or getJSONObject throws JSONException.
            JSONObject jsonSection = jsonResult.getJSONObject(sectionName);
            int cntItem = jsonSection.length();
            if(cntItem != 0) {
                HashMap<String, String> section = new HashMap<String, String>();
                for(int j = 0; j < cntItem; j++){
                    String itemName = (String) jsonSection.names().get(j);
                    // JSON-null items are skipped, so looking them up later gives null.
                    if(!jsonSection.isNull(itemName)){
                        String itemValue = jsonSection.getString(itemName);
                        section.put(itemName, itemValue);
                    }
                }
                this.sections.put(sectionName, section);
            }
        }
    }

    public int getSize(){
        return this.size;
    }

    public String getValue(String section, String itemName){
        // An unknown section makes get return null and the next line throw NullPointerException;
        // an unknown item in a known section returns null.
        HashMap itemSection = this.sections.get(section);
        return (String) itemSection.get(itemName);
    }

}
