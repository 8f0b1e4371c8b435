/*
 * Builds a title-less dialog showing a title, body text, a checkbox and two buttons, filled from
 * values the setters stored. The setters only record values in fields. onCreate, which the
 * platform runs when the dialog is first shown, reads those fields and pushes them into the
 * inflated views, so each setter must be called before show() to take effect. The public view
 * fields stay null until onCreate; after it, callers can read them, for example the checkbox state
 * inside a button listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import info.hoang8f.widget.FButton;

public class CheckBoxDialog extends Dialog {

    public TextView titleView;
    public TextView bodyView;
    /**
     * Public so a button listener can read whether the box is ticked; it is null before the dialog
     * is first shown.
     */
    public CheckBox checkBox;
    public FButton negativeButton;
    public FButton positiveButton;

    private String title, body, negativeText, positiveText, checkText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CheckBoxDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) rather than overriding it, so a String argument
     * lands here and only stores the text for the custom title view; the window title stays unset.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setBody(String body) {

        this.body = body;
    }

    public void setCheckText(String checkText) {

        this.checkText = checkText;
    }

    public void setNegativeText(String negativeText) {

        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtils.getColor(getContext(), R.color.transparent_bg)));
        setContentView(R.layout.reformabit_checkbox_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        bodyView = (TextView) findViewById(R.id.dialog_body);
        bodyView.setText(body);
        checkBox = (CheckBox) findViewById(R.id.dialog_check_box);
        checkBox.setText(checkText);
        negativeButton = (FButton) findViewById(R.id.negativeButton);
        negativeButton.setButtonColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        negativeButton.setShadowColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        negativeButton.setShadowEnabled(false);
        negativeButton.setCornerRadius(5);
        negativeButton.setText(negativeText);
        // If no listener was set, null is installed here and a click does nothing; nothing in this
        // class dismisses the dialog, so the listener has to.
        negativeButton.setOnClickListener(negativeListener);
        positiveButton = (FButton) findViewById(R.id.positiveButton);
        positiveButton.setButtonColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowEnabled(false);
        positiveButton.setCornerRadius(5);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
    }
}
