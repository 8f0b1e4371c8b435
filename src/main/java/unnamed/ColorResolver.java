package unnamed;

import androidx.core.content.ContextCompat;

/** The app's name for ContextCompat (getColor, checkSelfPermission). */
public class ColorResolver extends ContextCompat {
}
