package unnamed;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The app's names for ShortcutBadger's launcher badge calls. */
public class BadgeCounter {
    public static void clearBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
