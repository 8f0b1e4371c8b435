/*
 * Extends SweetAlertDialog so that its setters return LoadingDialog2, letting calls be chained
 * without losing the subclass type, and adds alias names that forward to those setters. Positive
 * names map to the confirm button and negative names to the cancel button. ChoiceListener adapts
 * the library's click interface so callers receive a LoadingDialog2 and can override either
 * onClick or onChoice.
 */
package unnamed;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's dialog: SweetAlertDialog (types 1 error, 2 success, 3 warning, 5 progress) with chainable setters
 * and the other names the code uses for them.
 */
public class LoadingDialog2 extends SweetAlertDialog {
    public LoadingDialog2(Context context, int alertType) {
        super(context, alertType);
    }

    /**
     * Each override calls the library setter and returns this; the covariant return type is what
     * keeps later chained calls on LoadingDialog2.
     */
    @Override
    public LoadingDialog2 setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public LoadingDialog2 setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public LoadingDialog2 setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public LoadingDialog2 setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public LoadingDialog2 showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }

    @Override
    public LoadingDialog2 setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(listener);
        return this;
    }

    public LoadingDialog2 setTitle(String title) {
        return setTitleText(title);
    }

    public LoadingDialog2 setMessage(String message) {
        return setContentText(message);
    }

    public LoadingDialog2 setPositiveText(String text) {
        return setConfirmText(text);
    }

    public LoadingDialog2 setPositiveButton(String text) {
        return setConfirmText(text);
    }

    public LoadingDialog2 setNegativeText(String text) {
        return setCancelText(text);
    }

    public LoadingDialog2 setNegativeButton(String text) {
        return setCancelText(text);
    }

    public LoadingDialog2 setPositiveListener(ChoiceListener listener) {
        return setConfirmClickListener(listener);
    }

    public LoadingDialog2 setChoiceListener(ChoiceListener listener) {
        return setConfirmClickListener(listener);
    }

    /**
     * setCancelClickListener is not overridden here, so its library return value is dropped and
     * this is returned instead.
     */
    public LoadingDialog2 setNegativeListener(ChoiceListener listener) {
        setCancelClickListener(listener);
        return this;
    }

    /**
     * Closes the dialog with the library's dismiss animation rather than at once.
     */
    public void confirm() {
        dismissWithAnimation();
    }

    /** A button listener; callers override onChoice or onClick(LoadingDialog2). */
    public abstract static class ChoiceListener implements OnSweetClickListener {
        @Override
        public void onClick(SweetAlertDialog dialog) {
            // The cast succeeds only when the listener is attached to a LoadingDialog2; on a plain
            // SweetAlertDialog it throws ClassCastException.
            onClick((LoadingDialog2) dialog);
        }

        public void onClick(LoadingDialog2 dialog) {
            onChoice(dialog);
        }

        /**
         * Empty by default, so a subclass that overrides neither method reacts to nothing.
         */
        public void onChoice(LoadingDialog2 dialog) {
        }
    }
}
