/*
 * Parses a YouTube item list response into VideoItem entries, one per element of its items array,
 * in order. Each item's snippet supplies the video id from resourceId, the title, the standard
 * thumbnail url and the description. Any of these that is missing or null stays null on the item.
 * The list also carries a free-form label, which is DEFAULT until setLabel is called.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoList extends ArrayList<YoutubeVideoList.VideoItem> {

    /**
     * Length of the parsed items array, set in the constructor. It equals size() afterwards unless
     * the list is changed later.
     */
    private int count = 0;
    private String baseUrl = "https://www.youtube.com/watch?v=";

    public int getCount() {
        return count;
    }

    /**
     * An index outside 0..size()-1 throws IndexOutOfBoundsException from get, as it does in
     * getThumbnailUrl.
     */
    public String getTitle(int i) {
        return this.get(i).getTitle();
    }

    private String label = "DEFAULT";

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getThumbnailUrl(int i) {
        return this.get(i).getThumbnailUrl();
    }

    public YoutubeVideoList(JSONObject jObjectYouTube) throws JSONException {

        // items and each element's snippet are required: a missing key throws JSONException.
        // Nested objects are read as strings and parsed again with new JSONObject.
        String items = jObjectYouTube.getString("items");
        JSONArray jArrayItems = new JSONArray(items);
        this.count = jArrayItems.length();
        for (int i = 0; i < this.getCount(); i++) {
            VideoItem videoItem = new VideoItem();
            String snippet = jArrayItems.getJSONObject(i).getString("snippet");
            JSONObject jsonObjectSnippet = new JSONObject(snippet);
            if (!jsonObjectSnippet.isNull("resourceId")) {
                String resourceId = jsonObjectSnippet.getString("resourceId");
                JSONObject jsonObjectResourceId = new JSONObject(resourceId);
                if (!jsonObjectResourceId.isNull("videoId")) {
                    videoItem.setVideoId(jsonObjectResourceId.getString("videoId"));
                }
            }
            if (!jsonObjectSnippet.isNull("title")) {
                videoItem.setTitle(jsonObjectSnippet.getString("title"));
            }
            // Only the standard thumbnail size is read. An item whose thumbnails object lacks
            // standard keeps a null thumbnailUrl even if other sizes are present.
            if (!jsonObjectSnippet.isNull("thumbnails")) {
                String thumbnails = jsonObjectSnippet.getString("thumbnails");
                JSONObject jsonObjectThumbnails = new JSONObject(thumbnails);
                if (!jsonObjectThumbnails.isNull("standard")) {
                    String standard = jsonObjectThumbnails.getString("standard");
                    JSONObject jsonObjectStandard = new JSONObject(standard);
                    if (!jsonObjectStandard.isNull("url")) {
                        videoItem.setThumbnailUrl(jsonObjectStandard.getString("url"));
                    }
                }
            }
            if (!jsonObjectSnippet.isNull("description")) {
                videoItem.setDescription(jsonObjectSnippet.getString("description"));
            }
            // Every element is added, even when none of its fields were found.
            this.add(videoItem);
        }
    }

    /**
     * Plain holder for the four snippet fields. As an inner class, it is created through a list
     * instance, as in the constructor above.
     */
    public class VideoItem implements Serializable {
        String videoId;
        String title;
        String thumbnailUrl;
        String description;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getDescription() {
            return description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
