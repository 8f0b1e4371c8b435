package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/** The app's name for NotificationCompat. */
public class NotificationSupport {
    public static class Builder extends NotificationCompat.Builder {
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }

        public Builder(Context context) {
            super(context);
        }
    }
}
