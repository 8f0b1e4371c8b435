/*
 * Holds theme values from a flat JSON object as string pairs and hands them out as fonts, parsed
 * colors or raw hex strings, each with a fixed fallback. As a Parcelable, it writes and reads the
 * count and then the map, in that order.
 */
package unnamed;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeColors implements Parcelable {

    private int size = 0;
    private HashMap<String, String> values;

    /**
     * Reads size and then the map, matching the order in writeToParcel.
     */
    protected ThemeColors(Parcel in) {
        size = in.readInt();
        values = (HashMap<String, String>) in.readSerializable();
    }

    private int getSize() {
        return size;
    }

    /**
     * Walks names() by index up to length(). Keys whose value is JSON null are left out of the
     * map, so lookups for them return the getter defaults.
     */
    public ThemeColors(JSONObject jObjectTheme) throws JSONException {
        this.size = jObjectTheme.length();
        values  = new HashMap<String, String>();
        for (int i = 0; i < getSize(); i++) {
            String logo = (String) jObjectTheme.names().get(i);
            if(!jObjectTheme.isNull(logo)) {
                values.put(logo, jObjectTheme.getString(logo));
            }
        }
    }

    public String getFont(String key) {
        return values.get(key) == null ? "Raleway" : values.get(key);
    }

    public int getColor(String key) {
        // A missing key gives #808080 here but #000000 from getColorHex. A stored value that
        // Color.parseColor cannot read throws IllegalArgumentException.
        return values.get(key) == null ? Color.parseColor("#808080") : Color.parseColor(values.get(key));
    }
    public String getColorHex(String key) {
        return values.get(key) == null ? "#000000" : values.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeSerializable(values);

    }

    public static final Parcelable.Creator<ThemeColors> CREATOR = new Parcelable.Creator<ThemeColors>() {

        // This simply calls the Parcel constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public ThemeColors createFromParcel(Parcel in) {
            return new ThemeColors(in);
        }

        @Override
        public ThemeColors[] newArray(int size) {
            return new ThemeColors[size];
        }

    };

}
