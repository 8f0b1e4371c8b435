/*
 * Maps each top-level key of a JSON object to an EncodedImage built from its imageType, encodeType
 * and image fields, and returns the image text for a key.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMap extends HashMap<String, ImageMap.EncodedImage> {

    private int count;

    public ImageMap(JSONObject data) throws JSONException {

        EncodedImage encodedImage;

        count =0;
        // An empty object gives count 0, so the loop never calls names(), which returns null for
        // an empty object.
        count = data.length();

        for(int i=0;i<getCount();i++){
            // names() is fetched again on each pass and indexed by i; each value must itself be a
            // JSON object, or getJSONObject throws.
            String key = (String) data.names().get(i);

            encodedImage = new EncodedImage();

            JSONObject values = data.getJSONObject(key);

            if(!values.isNull("imageType"))
                encodedImage.setImageType(values.getString("imageType"));

            if(!values.isNull("encodeType"))
                encodedImage.setEncodeType(values.getString("encodeType"));

            if(!values.isNull("image"))
                encodedImage.setImage(values.getString("image"));

            this.put(key, encodedImage);
        }
    }

    private int getCount() {
        return count;
    }

    /**
     * The key must be present: get returns null otherwise, and calling getImage on null throws
     * NullPointerException.
     */
    public String getImage(String key) {
        AppUtils.trackEvent("key", key);
        return this.get(key).getImage();
    }


    class EncodedImage implements Serializable{

        String imageType;
        String encodeType;
        String image;


        public String getImage() {
            return image;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public void setEncodeType(String encodeType) {
            this.encodeType = encodeType;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
