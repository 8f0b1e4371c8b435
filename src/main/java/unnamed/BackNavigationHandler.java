/*
 * Relays a message whose what equals 1 to the listener's goBack on this handler's thread, and
 * ignores every other message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class BackNavigationHandler extends Handler {

    private BackNavigable listener;

    public BackNavigationHandler(BackNavigable listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            listener.goBack();
        }
    }
}
