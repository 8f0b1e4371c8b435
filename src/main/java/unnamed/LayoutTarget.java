package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface LayoutTarget {
    void setSize(int width, int height);

    void setPadding(int left, int top, int right, int bottom);

    void setBackground(Drawable drawable);

    boolean isVisible();

    boolean isEnabled();

    Drawable getBackground();

    View getView();
}
