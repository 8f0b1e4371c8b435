/*
 * Turns Picasso's three Target callbacks into chains of overridable methods, so a subclass handles
 * an event under whichever name it overrides. A loaded bitmap flows through onBitmapLoaded, then
 * onResourceReady, then onLoaded. Failures go to onLoadFailed, then onError. The placeholder
 * passes from onLoadCleared through onPlaceholder and onLoadStarted to onLoading. An override in
 * the middle that skips super stops the later links.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** Picasso's Target under the callback names the code overrides (each caller overrides one name per event). */
public abstract class ImageTarget implements Target, LoadSourceHolder {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The mapping goes by enum constant name, so LoadSource needs a constant for each
        // Picasso.LoadedFrom name (MEMORY, DISK, NETWORK); otherwise valueOf throws
        // IllegalArgumentException.
        onBitmapLoaded(bitmap, LoadSource.valueOf(from.name()));
    }

    public void onBitmapLoaded(Bitmap bitmap, LoadSource from) {
        onResourceReady(bitmap, from);
    }

    public void onResourceReady(Bitmap bitmap, LoadSource from) {
        onLoaded(bitmap, from);
    }

    public void onLoaded(Bitmap bitmap, LoadSource from) {
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        onLoadFailed(e, errorDrawable);
    }

    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        onError(e, errorDrawable);
    }

    public void onError(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        onLoadCleared(placeHolderDrawable);
    }

    public void onLoadCleared(Drawable placeholder) {
        onPlaceholder(placeholder);
    }

    public void onPlaceholder(Drawable placeholder) {
        onLoadStarted(placeholder);
    }

    public void onLoadStarted(Drawable placeholder) {
        onLoading(placeholder);
    }

    public void onLoading(Drawable placeholder) {
    }
}
