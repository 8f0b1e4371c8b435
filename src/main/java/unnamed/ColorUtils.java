package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** The app's name for ContextCompat (getColor, checkSelfPermission). */
public class ColorUtils extends ContextCompat {
    /**
     * Returns exactly what ContextCompat.getColor gives for this resource id.
     */
    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }
}
