// Stand-in for CreditCardEntry's CreditCardForm (not served): plain fields for the card number, the expiry (MM/YY) and the CVC.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardForm extends LinearLayout {
    private final EditText number, expiry, cvc;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = field("Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvc = field("CVC", InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(String hint, int inputType) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        edit.setInputType(inputType);
        addView(edit, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return edit;
    }

    /** The number passes the Luhn check (13 to 19 digits, spaces ignored), the expiry month is not past, the CVC has 3 or 4 digits. */
    public boolean isCreditCardValid() {
        String digits = number.getText().toString().replace(" ", "");
        if (!digits.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        Matcher date = Pattern.compile("(0[1-9]|1[0-2])/(\\d\\d)").matcher(expiry.getText().toString().trim());
        Calendar now = Calendar.getInstance();
        return sum % 10 == 0 && date.matches()
                && (2000 + Integer.parseInt(date.group(2))) * 12 + Integer.parseInt(date.group(1)) >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
                && cvc.getText().toString().matches("\\d{3,4}");
    }
}
