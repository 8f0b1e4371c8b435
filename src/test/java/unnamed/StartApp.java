package unnamed;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start (not a test): launches the app under Robolectric and prints its screen. See README. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Prints the first screen for a person to read. It asserts nothing, so it passes unless
     * launching throws.
     */
    @Test
    public void start() {
        Activity activity = Host.launch();
        System.out.println("==== screen ====\n" + Host.screen(activity) + "================");
    }
}
