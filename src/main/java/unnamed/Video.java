/*
 * Immutable holder of one video Uri, created through VideoBuilder; build passes on whatever Uri
 * was set, null if setUri was never called.
 */
package unnamed;

import android.net.Uri;

/**
 * One video for the player: its address.
 */
public class Video {

    private final Uri uri;

    private Video(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class VideoBuilder {
        private Uri uri;

        public VideoBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Video build() {
            return new Video(uri);
        }
    }
}
