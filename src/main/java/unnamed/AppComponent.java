package unnamed;

import com.squareup.leakcanary.RefWatcher;

/** The app's component: LeakCanary's RefWatcher (final, so wrapped); inject = watch. */
public class AppComponent {
    private final RefWatcher refWatcher;

    AppComponent(RefWatcher refWatcher) {
        this.refWatcher = refWatcher;
    }

    /**
     * Any object passed is watched as one that should soon be garbage collected.
     */
    public void inject(Object object) {
        refWatcher.watch(object);
    }
}
