package unnamed;

import android.content.Context;

import androidx.multidex.MultiDex;

/** The app's name for MultiDex. */
public class MultiDexHelper {
    public static void install(Context context) {
        MultiDex.install(context);
    }
}
