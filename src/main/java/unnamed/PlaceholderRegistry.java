package unnamed;

import com.mikepenz.materialdrawer.util.DrawerImageLoader;

/** MaterialDrawer's DrawerImageLoader under the app's name. */
public class PlaceholderRegistry {
    /** The names of DrawerImageLoader.Tags, which the loader passes as the placeholder tag. */
    public enum PlaceholderType {
        PROFILE, ACCOUNT_HEADER
    }

    public static void setProvider(PlaceholderProvider provider) {
        DrawerImageLoader.init(provider);
    }
}
