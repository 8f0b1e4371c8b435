/*
 * Application start-up helpers. shouldSkip reports whether the current process is LeakCanary's
 * analyzer process. createComponent installs LeakCanary and wraps the returned RefWatcher in an
 * AppComponent.
 */
package unnamed;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

/** Creates the AppComponent with LeakCanary (the no-op build). */
public class AppComponentFactory {
    public static boolean shouldSkip(Application application) {
        return LeakCanary.isInAnalyzerProcess(application);
    }

    public static AppComponent createComponent(Application application) {
        return new AppComponent(LeakCanary.install(application));
    }
}
