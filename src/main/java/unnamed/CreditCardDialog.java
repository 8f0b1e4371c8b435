/*
 * Shows a card-entry form in an AlertDialog. Each time the dialog is dismissed, it reports the
 * card's validity to a hosting PaymentActivity by marking its card option checked or unchecked.
 * The form view is kept across onCreateDialog calls on the same fragment instance, so entered
 * digits persist. It is detached from its old parent first because a view can have only one
 * parent.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.dralevan.view.product.PaymentActivity;

/**
 * Card entry dialog of the checkout: holds the card form and tells whether the card entered is valid.
 */
public class CreditCardDialog extends DialogFragment {

    private CreditCardForm form;

    public CreditCardDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (form == null) {
            form = new CreditCardForm(getActivity());
        } else if (form.getParent() != null) {
            ((ViewGroup) form.getParent()).removeView(form);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(form)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof PaymentActivity) {
            // Validity is judged at dismissal, so OK, back and outside taps all update the payment
            // screen the same way.
            if (isCardValid()) {
                ((PaymentActivity) getActivity()).setCreditCardChecked();
            } else {
                ((PaymentActivity) getActivity()).setCreditCardUnchecked();
            }
        }
    }

    public boolean isCardValid() {
        return form != null && form.isCreditCardValid();
    }
}
