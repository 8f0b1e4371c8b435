/*
 * Builds a list of MediaItem objects from a JSON array, one per element in array order. count is
 * set to the array's length at construction and is what getCount returns, so it does not change
 * when items are added later. The no-argument constructor starts it at zero.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaList extends ArrayList<MediaList.MediaItem> {

    private int count;

    public MediaList(){
        count =0;
    }


    public MediaList(JSONArray dataArray) throws JSONException {

        MediaItem item;
        count=0;

        count = dataArray.length();

        for(int i = 0;i < getCount();i++){
            JSONObject data = dataArray.getJSONObject(i);

            item = new MediaItem();

            // The other fields are read only when "id" is present and not null; without it an
            // empty MediaItem is still added, so the list size stays equal to count.
            if(! data.isNull("id")){
                item.setId(data.getString("id"));

                if(!data.isNull("picture"))
                    item.setPicture(data.getString("picture"));

                if(!data.isNull("thumbnail"))
                    item.setThumbnail(data.getString("thumbnail"));

                if(!data.isNull("count"))
                    item.setCount(data.getString("count"));

                if(!data.isNull("name"))
                    item.setName(data.getString("name"));

                if(!data.isNull("type"))
                    item.setType(data.getString("type"));
            }

            this.add(item);
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * An inner, non-static class, so items can only be created with an enclosing MediaList
     * instance; count here holds the JSON "count" value as text.
     */
    public class MediaItem {
        String id;
        String picture;
        String thumbnail;
        String count;
        String name;
        String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getCount() {
            return count;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getName() {
            return name;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
