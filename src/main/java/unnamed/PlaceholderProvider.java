package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;

/** MaterialDrawer's AbstractDrawerImageLoader under the app's names (placeholder = createPlaceholder, set = loadInto). */
public abstract class PlaceholderProvider extends AbstractDrawerImageLoader {
    @Override
    public Drawable placeholder(Context context, String tag) {
        return createPlaceholder(context, tag);
    }

    public Drawable createPlaceholder(Context context, String tag) {
        return super.placeholder(context, tag);
    }

    @Override
    public void set(ImageView imageView, Uri uri, Drawable placeholder) {
        loadInto(imageView, uri, placeholder);
    }

    public abstract void loadInto(ImageView imageView, Uri uri, Drawable placeholder);
}
