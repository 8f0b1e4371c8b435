/*
 * Checks, in the sports config, that the drawer's Coaches page lists each staff member's name and
 * role from the config. It also checks that tapping a person's picture opens a WebViewFragment
 * loading that person's static page. The card is found by climbing from the name's text view up to
 * the list's direct child. The test prints the whole screen to standard output and waits three
 * seconds before reading the fragment container.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sports app: the staff list from the config, and a person's page. */
@RunWith(RobolectricTestRunner.class)
public class PagesSportsTest {

    @Test
    public void staffListShowsConfigStaffAndAPersonOpensTheirPage() {
        MainActivity main = Host.mainScreen();
        Host.tapDrawer(main, "Coaches");
        RecyclerView cards = Host.page(main).getView().findViewById(R.id.recycler_view);
        String texts = Host.texts(cards);
        System.out.println("==== STAFF\n" + Host.screen(main));
        for (String t : new String[] {"Coach Amy", "Head coach", "Coach Ben", "Reformer coach", "Coach Cleo", "Physiotherapist"}) assertTrue(texts, texts.contains(t));
        View ben = Host.find(cards, "Coach Ben");
        while (ben.getParent() != cards) ben = (View) ben.getParent();
        ben.findViewById(R.id.staff_image).performClick();
        // A condition that never holds makes this a plain three-second wait for the person's page.
        Host.runUntil(() -> false, 3000);
        Fragment person = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(person), person instanceof WebViewFragment);
        WebView web = Host.first(person.getView(), WebView.class);
        // The $ anchor strips /api only at the end of the base URL.
        assertEquals(Host.backend().baseUrl().replaceFirst("/api$", "") + "/static/staff_ben.html", shadowOf(web).getLastLoadedUrl());
    }
}
