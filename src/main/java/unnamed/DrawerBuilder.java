package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;

/** MaterialDrawer's DrawerBuilder with chainable setters and the other names the code uses. */
public class DrawerBuilder extends com.mikepenz.materialdrawer.DrawerBuilder {
    @Override
    public DrawerBuilder withActivity(Activity activity) {
        super.withActivity(activity);
        return this;
    }

    @Override
    public DrawerBuilder withToolbar(Toolbar toolbar) {
        super.withToolbar(toolbar);
        return this;
    }

    @Override
    public DrawerBuilder withCloseOnClick(boolean closeOnClick) {
        super.withCloseOnClick(closeOnClick);
        return this;
    }

    @Override
    public DrawerBuilder withTranslucentStatusBar(boolean translucentStatusBar) {
        super.withTranslucentStatusBar(translucentStatusBar);
        return this;
    }

    @Override
    public DrawerBuilder withSliderBackgroundColor(int color) {
        super.withSliderBackgroundColor(color);
        return this;
    }

    public DrawerBuilder withActionBarToggle(boolean toggle) {
        super.withActionBarDrawerToggle(toggle);
        return this;
    }

    public DrawerBuilder withDrawerWidth(int widthDp) {
        super.withDrawerWidthDp(widthDp);
        return this;
    }

    public DrawerBuilder withBackgroundColor(int color) {
        return withSliderBackgroundColor(color);
    }

    public DrawerBuilder withDrawerListener(Drawer.OnDrawerListener listener) {
        super.withOnDrawerListener(listener);
        return this;
    }

    public DrawerBuilder withSavedInstanceState(Bundle savedInstance) {
        super.withSavedInstance(savedInstance);
        return this;
    }
}
