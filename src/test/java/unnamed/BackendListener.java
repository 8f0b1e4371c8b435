package unnamed;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the backend stand-in before any test (so before the App class reads its setting) and points the app at it. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        // Runs once before any test class loads, so the backend's address is in place before the
        // App class reads it.
        Host.backend();
    }
}
