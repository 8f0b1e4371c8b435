package unnamed;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

/** MaterialDrawer's PrimaryDrawerItem under the app's name. */
public class PrimaryItem extends AbstractBadgeableDrawerItem<PrimaryItem> {
    public PrimaryItem withIconTint(int color) {
        withIconTintingEnabled(true);
        return withIconColor(color);
    }
}
