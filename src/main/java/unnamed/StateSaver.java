package unnamed;

import android.os.Bundle;

/** Saves extra state into the activity's Bundle (MainActivity declares one and never sets it). */
public interface StateSaver {
    /**
     * Implementations add their own entries to outState and return the bundle to keep.
     */
    Bundle saveState(Bundle outState);
}
