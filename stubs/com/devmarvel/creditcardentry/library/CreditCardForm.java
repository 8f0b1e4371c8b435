// Stand-in for CreditCardEntry's CreditCardForm (not served): a plain LinearLayout with no card fields, whose card counts as valid.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CreditCardForm extends LinearLayout {
    public CreditCardForm(Context context) {
        super(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There are no card fields to fill in here, so the form's card is always valid. */
    public boolean isCreditCardValid() {
        return true;
    }
}
