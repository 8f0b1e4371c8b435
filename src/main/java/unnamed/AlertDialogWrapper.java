package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The app's name for appcompat's AlertDialog. */
public class AlertDialogWrapper {
    /**
     * Adds nothing; it builds appcompat dialogs from the same Context.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
