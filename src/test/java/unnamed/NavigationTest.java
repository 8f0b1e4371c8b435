/*
 * Drives the launched main screen through Robolectric to check navigation: the order of the drawer
 * items, the tab bar that another config selects, the page an item opens, and the back key. Each
 * test may pick an app config on the shared backend with Host.backend().setApp before launching.
 * After every test, resetBackend sets that third argument back to null, so the next test starts
 * from the config the drawer test relies on. Pages fill in asynchronously, so checks poll with
 * Host.runUntil and a time limit instead of asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.click;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer and the bottom tabs built from the config, the page each item opens, and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @After
    public void resetBackend() {
        Host.backend().setApp("com.dralevan.app", "config", null);
    }

    @Test
    public void drawerListsTheMenuInOrderAndAnItemShowsItsPage() {
        Activity activity = Host.launch();
        RecyclerView slider = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Checks only that the five items appear one after another in this order; other drawer
        // rows before or after them are allowed.
        assertTrue(Host.texts(slider).contains("  News\n  Albums\n  Videos\n  Shop\n  Chat\n"));
        click(slider, "Albums");
        // Albums must lead to a screen containing Events; the 30 second bound covers the page
        // filling in.
        assertTrue(Host.runUntil(() -> Host.screen(activity).contains("Events"), 30000));
    }

    @Test
    public void tabLayoutShowsFourTabsAndMoreListsTheRest() {
        Host.backend().setApp("com.dralevan.app", "config", "com.dralevan.tabs");
        Activity activity = Host.launch();
        ViewGroup tabs = activity.findViewById(android.R.id.tabs);
        // With the tabs config the bar holds four item tabs plus More, in an order that differs
        // from the drawer's.
        assertEquals("  News\n  Shop\n  Chat\n  Albums\n  More\n", Host.texts(tabs));
        // Child 4 is the fifth tab, More.
        tabs.getChildAt(4).performClick();
        CustomViewPagerProbe pager = new CustomViewPagerProbe(activity.findViewById(R.id.pager));
        // Waits both for the pager to reach index 4 and for that page to hold its texts, because
        // the tab switch and the page content arrive separately.
        assertTrue(Host.runUntil(() -> pager.current() == 4 && pager.currentTexts().contains("About"), 30000));
        String more = pager.currentTexts();
        // Items that do not fit in the four tabs come first, then Settings and About; the message
        // argument prints the whole page if the check fails.
        assertTrue(more, more.contains("Videos\n  Locations\n  Contact\n  Settings\n  About"));
    }

    @Test
    public void loginTabOfAUserAppShowsTheFacebookLogin() {
        Host.backend().setApp("com.dralevan.app", "config", "com.dralevan.tabs.member");
        Activity activity = Host.launch();
        ViewGroup tabs = activity.findViewById(android.R.id.tabs);
        assertEquals("  News\n  Login\n  Shop\n  Albums\n  More\n", Host.texts(tabs));
        // Index 1 is the Login tab in the member config's bar.
        tabs.getChildAt(1).performClick();
        assertTrue(Host.runUntil(() -> Host.page(activity) instanceof FacebookLoginFragment, 10000));
    }

    @Test
    public void backReturnsToThePageUnderneathThenAsksBeforeLeaving() {
        AppCompatActivity activity = (AppCompatActivity) Host.launch();
        View news = activity.findViewById(R.id.pager);
        // Tapping this news item pushes a page onto the fragment back stack, so the count becomes
        // 1.
        click(news, "Our new shop is open. Come and visit!");
        assertTrue(Host.runUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1, 30000));
        activity.onBackPressed();
        assertTrue(Host.runUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0, 30000));
        // A second back with an empty stack does not leave the app at once; it must raise the exit
        // question.
        activity.onBackPressed();
        // A condition that never holds makes this a plain 500 ms wait for the dialog to show.
        Host.runUntil(() -> false, 500);
        assertTrue(Host.screen(activity).contains("Exit Stub App?"));
    }

    /** The main pager and the texts of the page it shows. */
    static final class CustomViewPagerProbe {
        private final androidx.viewpager.widget.ViewPager pager;

        CustomViewPagerProbe(androidx.viewpager.widget.ViewPager pager) { this.pager = pager; }

        int current() { return pager.getCurrentItem(); }

        String currentTexts() {
            // Asks the pager's adapter for the item at the current index; the cast below needs a
            // fragment-based adapter, and getView is null until that fragment has built its view.
            Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            return Host.texts(((androidx.fragment.app.Fragment) page).getView());
        }
    }
}
