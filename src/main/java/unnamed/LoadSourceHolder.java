package unnamed;

/**
 * Holds the LoadSource type (Picasso's LoadedFrom) so that ImageLoader.LoadSource and the bare
 * LoadSource inside ImageTarget bodies name the same type.
 */
public interface LoadSourceHolder {
    /**
     * Names must match Picasso.LoadedFrom, since ImageTarget converts by name.
     */
    enum LoadSource {
        MEMORY, DISK, NETWORK
    }
}
