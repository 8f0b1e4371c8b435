package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Hides or shows the system bars on the activity's decor view and the given extra views together,
 * so they always change as one unit.
 */
public class FullscreenHelper {

    private Activity activity;
    private View[] views;

    /**
     * The views may be empty; then only the system bars change.
     */
    public FullscreenHelper(Activity activity, View... views) {
        this.activity = activity;
        this.views = views;
    }

    /**
     * This snippet hides the system bars.
     */
    private void applyImmersiveFlags(View view){
        // Set the sticky immersive flag.
        // Set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show.
        view.setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) :
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    /**
     * This snippet shows the system bars. It does this by removing all the flags
     * except for the ones that make the content appear under the system bars.
     */
    private void applyLayoutStableFlags(View view) {
        // Shows the system bars by removing all the flags except for the ones that make the content appear under the system bars.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * From KitKat the bars hide with the sticky immersive flag, and that flag is left out below
     * that version. The views go GONE, so they give up their layout space.
     */
    public void hideChrome() {
        applyImmersiveFlags(activity.getWindow().getDecorView());
        for (View view : views) {
            view.setVisibility(View.GONE);
            view.invalidate();
        }
    }

    /**
     * Only LAYOUT_STABLE is kept, which drops the hide and fullscreen flags so the bars come back.
     * The views return as VISIBLE.
     */
    public void showChrome() {
        applyLayoutStableFlags(activity.getWindow().getDecorView());
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }
}
