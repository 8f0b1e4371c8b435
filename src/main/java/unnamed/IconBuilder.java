package unnamed;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;

/** Iconics' IconicsDrawable under the app's names (setText = iconText, setColor = backgroundColorRes, setSize = sizeDp). */
public class IconBuilder extends IconicsDrawable {
    public IconBuilder(Context context) {
        super(context);
    }

    public IconBuilder setText(String text) {
        iconText(text);
        return this;
    }

    public IconBuilder setColor(int colorRes) {
        backgroundColorRes(colorRes);
        return this;
    }

    public IconBuilder setSize(int sizeDp) {
        sizeDp(sizeDp);
        return this;
    }
}
