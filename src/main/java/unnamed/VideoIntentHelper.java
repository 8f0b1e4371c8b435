package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a list of videos to the player activity through its intent.
 */
public class VideoIntentHelper {

    public static final String EXTRA_VIDEO_URIS = "video_uris";

    /**
     * Each uri goes in as its string form, in list order, under EXTRA_VIDEO_URIS. A video with a
     * null uri throws NullPointerException.
     */
    public static void addVideosToIntent(List<Video> videos, Intent intent) {
        ArrayList<String> uris = new ArrayList<>();
        for (Video video : videos) {
            uris.add(video.getUri().toString());
        }
        intent.putStringArrayListExtra(EXTRA_VIDEO_URIS, uris);
    }
}
