package unnamed;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's TabHost shadow adds the tab indicators to the TabHost, outside its TabWidget, so the app's tab click
 * listeners are never set: this empty shadow (robolectric.properties) lets the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    /** The same for TabHost.TabSpec, whose shadow keeps the indicator away from the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
