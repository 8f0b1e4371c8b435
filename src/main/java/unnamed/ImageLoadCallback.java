package unnamed;

import com.squareup.picasso.Callback;

/** The app's name for Picasso's Callback (onSuccess, onError(Exception)). */
public interface ImageLoadCallback extends Callback {
}
