/*
 * Exercises the sports app's Courses grid and the checkout of a member signed in through Facebook.
 * The member's id, name and e-mail are set as system properties before each test, and the Facebook
 * session is logged out after it. courses opens the grid from the drawer, and signIn logs in and
 * returns the restarted main screen. The checkout test starts the payment activity from the
 * captured intent, follows the payment page with ShopTest's helpers and hands the result back to
 * the main screen by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dralevan.view.product.PaymentActivity;
import com.facebook.login.LoginManager;
import com.zenbetix.como.library.App;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sports app: the Courses grid (ProductListFragment2) and the Facebook member's checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShopSportsTest {
    @Before
    public void freshProcess() {
        System.setProperty("fb.user.id", "100003"); // a member of the stand-in no other test buys for
        System.setProperty("fb.user.name", "Cora Chan");
        System.setProperty("fb.user.email", "cora@example.com");
        App.newsStorage = null; // the product list cached in memory by an earlier run
    }

    @After
    public void signOut() {
        // Ends the Facebook session after each test, so the next one starts as a guest.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void coursesGridShowsPricesAndBuyAsksAGuestToSignInWithFacebook() {
        // Each test uses its own device id.
        Host.device("5b0a0000000005f1");
        Activity main = Host.mainScreen();
        Fragment list = courses(main);
        // The grid's texts in order: each course's name followed by its prices, with none for
        // Trial class.
        assertEquals("  Reformer basics\n  HKD 1000.00\n  HKD 800.00\n  Advanced reformer\n  HKD 1200.00\n  Trial class\n", Host.texts(list.getView()));
        assertTrue(Host.click(list.getView(), "Reformer basics"));
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.buyButton) != null && main.findViewById(R.id.buyButton).isShown(), 10000));
        // Lets just over a second pass before the tap, as pause does in the retail test.
        Host.runUntil(() -> false, 1100);
        main.findViewById(R.id.buyButton).performClick();
        assertTrue(Host.runUntil(() -> fragment(main, FacebookLoginFragment.class) != null, 10000));
        assertNull(shadowOf(main).getNextStartedActivity()); // no checkout for a guest
    }

    @Test
    public void memberOrderIsRecordedUnderTheFacebookLoginAndAfterPayingMyInfoListsThePurchase() throws Exception {
        Host.device("5b0a0000000005f2");
        Activity main = signIn(Host.mainScreen());
        Fragment list = courses(main);
        assertTrue(Host.click(list.getView(), "Advanced reformer"));
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.buyButton) != null && main.findViewById(R.id.buyButton).isShown(), 10000));
        Host.runUntil(() -> false, 1100);
        main.findViewById(R.id.buyButton).performClick();
        // The buy tap starts checkout through an intent, which Robolectric captures here instead
        // of launching.
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertNotNull(buy);
        PaymentActivity pay = (PaymentActivity) Host.start(buy);
        String form = Host.screen(pay);
        // The name and e-mail are the fb.user values set in freshProcess.
        assertTrue(form, form.contains("Cora Chan\n  cora@example.com")); // the member's details, no form to fill
        Host.runUntil(() -> false, 1100);
        pay.findViewById(R.id.submitButton).performClick();
        // paymentPage returns the WebView that the submit tap loaded.
        WebView web = ShopTest.paymentPage(pay);

        Map<String, String> order = Host.last("createOrder");
        assertEquals("FB", order.get("loginType"));
        // loginId is the fb.user.id set in freshProcess.
        assertEquals("100003", order.get("loginId"));
        String page = shadowOf(web).getLastLoadedUrl();
        // Fetches the page at the WebView's last URL and follows its "pay" link, which completes
        // the payment.
        ShopTest.follow(web, ShopTest.link(ShopTest.get(page), "pay"));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("  感謝購買!\n  會員中心已加入購買詳情\n  完成\n", Host.texts(thanks.getWindow().getDecorView()));
        thanks.findViewById(R.id.positiveButton).performClick();
        // Robolectric does not pass results between activities, so the payment activity's result
        // code is delivered to main for the buy intent.
        shadowOf(main).receiveResult(buy, shadowOf(pay).getResultCode(), null);
        assertTrue(Host.screen(main), Host.runUntil(() -> Host.screen(main).contains("My info\n  Cora Chan\n  100003\n  Advanced reformer\n"), 20000)); // onSelected(7): My info with the purchase
    }

    /** Opens Courses from the drawer and waits for its grid. */
    private static Fragment courses(Activity main) {
        Host.tapDrawer(main, "Courses");
        // Waits up to 30 s until the grid holds Trial class, the last course, so the whole list
        // has loaded.
        assertTrue(Host.runUntil(() -> fragment(main, ProductListFragment2.class) != null
                && Host.texts(fragment(main, ProductListFragment2.class).getView()).contains("Trial class"), 30000));
        return fragment(main, ProductListFragment2.class);
    }

    /** Signs in with the Facebook stand-in on the drawer's Login page; the app restarts with the member's menu. */
    private static Activity signIn(Activity main) {
        Host.tapDrawer(main, "Login");
        assertTrue(Host.runUntil(() -> fragment(main, FacebookLoginFragment.class) != null, 10000));
        // Taps the login button on the Facebook login page; mainAfter then returns the restarted
        // main screen.
        fragment(main, FacebookLoginFragment.class).getView().findViewById(R.id.login_button).performClick();
        return Host.mainAfter(main);
    }
}
