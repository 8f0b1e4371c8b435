/*
 * Parses a response's "data" array into Image objects holding picture, thumbnail and source paths,
 * and serves them by index. Parsed images go into the private items list, which getCount,
 * getPicture and getThumbnail all read; the constructor adds nothing to the inherited list. Image
 * is Parcelable, so single images can be passed through a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageList extends ArrayList<ImageList.Image> {

    private ArrayList<Image> items = new ArrayList<Image>();

    public ImageList(JSONObject response) throws JSONException {
        String dataArray;

        Image image;

        // "data" is read as text and parsed again as a JSON array; if the key is missing,
        // getString throws JSONException.
        dataArray = response.getString("data");

        JSONArray array = new JSONArray(dataArray);
        for(int i=0;i<array.length();i++) {
            image = new Image();

            JSONObject value = array.getJSONObject(i);

            // Keys that are absent or JSON null leave the matching field null.
            if(!value.isNull("picture"))
                image.setPicture(value.getString("picture"));

            if(!value.isNull("thumbnail"))
                image.setThumbnail(value.getString("thumbnail"));

            if (!value.isNull("source"))
                image.setSource(value.getString("source"));

            items.add(image);
        }

    }

    public int getCount() {
        return items.size();
    }

    public String getPicture(int i) {
        return items.get(i).getPicture();
    }

    public String getThumbnail(int i) {
        return items.get(i).getThumbnail();
    }

    public static class Image implements Parcelable {

        String picture;
        String thumbnail;
        String source;

        public Image(){
        }

        /**
         * Reads the three strings in the order writeToParcel writes them: picture, thumbnail,
         * source.
         */
        protected Image(Parcel in){
            picture = in.readString();
            thumbnail = in.readString();
            source = in.readString();
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(picture);
            dest.writeString(thumbnail);
            dest.writeString(source);
        }

        /**
         * A raw Creator whose overrides return Object and pass the work to the typed fromParcel
         * and createArray helpers.
         */
        public static final Parcelable.Creator<Image> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }

            public Image fromParcel(Parcel in) {
                return new Image(in);
            }

            public Image[] createArray(int size) {
                return new Image[size];
            }
        };

        public void setSource(String source) {
            this.source = source;
        }
    }
}
