/*
 * Builds a title-less dialog with a title, body text and a single full-width button, all taken
 * from values the setters recorded. onCreate runs on the first show() and applies those values to
 * the inflated views, so every setter must be called before that. Clicking the button only runs
 * the stored listener, which is responsible for closing the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.hoang8f.widget.FButton;

public class SimpleBodyDialog extends Dialog {

    public TextView titleView;
    public FButton positiveButton;
    private String title;
    private TextView bodyView;
    private String body, positiveText;
    private View.OnClickListener positiveListener;

    public SimpleBodyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {

        this.body = body;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.KEY), 0);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtils.getColor(getContext(), R.color.transparent_bg)));
        setContentView(R.layout.reformabit_simple_body_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(title);
        bodyView = (TextView) findViewById(R.id.dialog_body);
        bodyView.setText(body);
        positiveButton = (FButton) findViewById(R.id.positiveButton);
        // The width is 95% of the stored screenWidth in pixels, cut to an int: the 720 default
        // gives 684.
        positiveButton.setWidth((int) (prefs.getInt("screenWidth", 720) * 0.95));
        positiveButton.setButtonColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowColor(AppUtils.getColorCompat(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowEnabled(false);
        positiveButton.setCornerRadius(5);
        positiveButton.setText(positiveText);
        // Without a listener, null is installed and a click does nothing.
        positiveButton.setOnClickListener(positiveListener);
    }

}
