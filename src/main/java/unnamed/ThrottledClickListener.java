/*
 * Drops clicks that arrive within 1000 ms of the last accepted click and passes the rest to
 * onThrottledClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime;
    private long minClickInterval = 1000;

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.uptimeMillis();
        // The check is inclusive, so a click exactly 1000 ms later is also dropped.
        if ((clickTime - lastClickTime) <= minClickInterval)
            return;

        lastClickTime = clickTime;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}
