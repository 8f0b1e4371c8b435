/*
 * Wraps a Picasso instance built through the nested Builder. The load calls return a Request that
 * forwards each chained option to Picasso's RequestCreator and finishes with into(). init installs
 * the built instance as Picasso's process-wide singleton.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.LruCache;

/** The app's name for Picasso (a wrapper: Picasso's constructors are not public). */
public class ImageLoader implements LoadSourceHolder {
    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static void init(ImageLoader loader) {
        // Picasso throws IllegalStateException if a singleton already exists. init must therefore
        // run once, before anything first asks Picasso for its default instance.
        Picasso.setSingletonInstance(loader.picasso);
    }

    public Request load(String path) {
        return new Request(picasso.load(path));
    }

    public Request load(Uri uri) {
        return new Request(picasso.load(uri));
    }

    public void cancelRequest(Target target) {
        picasso.cancelRequest(target);
    }

    public static class Builder {
        private final Picasso.Builder builder;

        public Builder(Context context) {
            builder = new Picasso.Builder(context);
        }

        public Builder setBitmapConfig(Bitmap.Config config) {
            builder.defaultBitmapConfig(config);
            return this;
        }

        public Builder setMemoryCache(LruCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        public Builder setDebugging(boolean debugging) {
            // One flag turns on both the colored source indicators drawn on images and Picasso's
            // logging.
            builder.indicatorsEnabled(debugging).loggingEnabled(debugging);
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(builder.build());
        }
    }

    /** Picasso's RequestCreator under the chain names the code uses. */
    public static class Request {
        /**
         * Each option changes this one RequestCreator in place, so one Request serves a single
         * load.
         */
        private final RequestCreator creator;

        private Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request noFade() {
            creator.noFade();
            return this;
        }

        public Request resize(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        public Request centerInside() {
            creator.centerInside();
            return this;
        }

        public Request centerCrop() {
            creator.centerCrop();
            return this;
        }

        public Request onlyScaleDown() {
            creator.onlyScaleDown();
            return this;
        }

        public Request fit() {
            creator.fit();
            return this;
        }

        public Request placeholder(int resId) {
            creator.placeholder(resId);
            return this;
        }

        public Request error(int resId) {
            creator.error(resId);
            return this;
        }

        /** Picasso always decodes to a bitmap. */
        public Request asBitmap() {
            // Does nothing and returns the same request, so the chain continues unchanged.
            return this;
        }

        public Request noPlaceholder() {
            creator.noPlaceholder();
            return this;
        }

        /**
         * Does nothing: it returns the same request and prepares nothing.
         */
        public Request prepare() {
            return this;
        }

        public void into(Target target) {
            // Picasso holds targets only weakly, so the caller must keep a strong reference to the
            // target until a callback fires.
            creator.into(target);
        }

        public void into(ImageView view) {
            creator.into(view);
        }

        public void into(ImageView view, Callback callback) {
            // The callback receives onSuccess once the image is set, or onError if the load fails.
            creator.into(view, callback);
        }
    }
}
