/*
 * Defines two string key constants, for a fragment index and an image position, inside the nested
 * ExtraKeys class.
 */
package unnamed;

public class ImageViewerExtras {
    public static class ExtraKeys {

        public static String FRAGMENT_INDEX_KEY = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";

        public static String IMAGE_POSITION_KEY = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    }
}
