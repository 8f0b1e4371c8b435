/*
 * Text field that, when the back key is released while the soft keyboard is up, hides the
 * keyboard, drops focus and asks the registered payment fragment to validate and submit.
 */
package com.dralevan.view.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import unnamed.AppUtils;
import unnamed.PaymentInfoFragment;

public class LockEditText extends EditText {

    private PaymentInfoFragment lockListener;

    public LockEditText(Context context) {
        super(context);
    }

    public LockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLockListener(PaymentInfoFragment lockListener) {
        this.lockListener = lockListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back counts, so one press, which sends a down and an up event,
        // submits once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (lockListener != null) {
                AppUtils.hideKeyboard(lockListener.getActivity());
                this.clearFocus();
                lockListener.validateAndSubmit();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


}
