package unnamed;

import android.content.Context;

import com.mikepenz.materialdrawer.holder.ColorHolder;

/** MaterialDrawer's ColorHolder under the app's name. */
public class IconHolder extends ColorHolder {
    public static IconHolder of(int color) {
        IconHolder holder = new IconHolder();
        holder.setColorInt(color);
        return holder;
    }

    public static int resolveColor(IconHolder holder, Context context, int colorStyle, int colorDefault) {
        return color(holder, context, colorStyle, colorDefault);
    }
}
