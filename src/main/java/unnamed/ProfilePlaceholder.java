package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mikepenz.materialdrawer.util.DrawerUIUtils;

/** MaterialDrawer's default profile placeholder. */
public class ProfilePlaceholder {
    public static Drawable create(Context context) {
        return DrawerUIUtils.getPlaceHolder(context);
    }
}
