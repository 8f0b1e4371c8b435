/*
 * Drives the retail shop app end to end under Robolectric through Host, which starts the main
 * screen, serves a backend and records each request by name. Tests act on views, then assert on
 * toasts, tab labels, screen text, saved preferences and the last recorded request. Each test
 * first gets its own device id, then reaches its starting state through the helpers. logIn opens
 * the More tab's login form, submits it and returns the main screen that replaces the old one,
 * while scan hands a code straight to the QR scanner. Some tests point App.serverHost at a failing
 * path to check error handling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.find;
import static unnamed.Host.last;
import static unnamed.Host.type;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.budiyev.android.codescanner.CodeScannerView;
import com.zenbetix.como.library.App;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Retail shop app: member login, password reset, logout and QR transactions, in the tab layout. */
@RunWith(RobolectricTestRunner.class)
public class ShopLoginRetailTest {
    /**
     * Tab labels in the "[a, b]" form that tabs() returns, for a visitor with no member login;
     * after login, Scan and History take the places of Store and Contact.
     */
    private static final String LOGGED_OUT_TABS = "[News, Notices, Store, Contact, More]";
    private static final String MEMBER_TABS = "[News, Notices, Scan, History, More]";

    @Before
    public void ownDevice() {
        // Builds a device id that no other test passes to Host: "retail-" followed by the
        // nanosecond clock in hex.
        Host.device("retail-" + Long.toHexString(System.nanoTime()));
    }

    @Test
    public void validMemberLogsInAndSeesTheMemberTabs() {
        Activity main = Host.mainScreen();
        assertEquals(LOGGED_OUT_TABS, tabs(main));

        // The old activity is replaced at login, so main must be reassigned to the one logIn
        // returns.
        main = logIn(main, "member@example.com", "shop1234");

        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(MEMBER_TABS, tabs(main));
        // last gives the fields of the most recent getMemberProfile request, as a map from
        // parameter name to value.
        Map<String, String> request = last("getMemberProfile");
        assertEquals("member@example.com", request.get("email"));
        assertEquals("1e94c4e1cb34c7844910eda8c7e64e4e55f49c59", request.get("password")); // SHA-1 of the password, never the password
        // The member id from the profile reply is saved in the app's preferences file.
        assertEquals("R1001", prefs(main).getString("memberID", ""));
    }

    @Test
    public void memberWithAChinesePasswordLogsInAndATransactionGoesInTheShopsCurrency() {
        // Same login path with a password that holds non-ASCII characters.
        Activity main = logIn(Host.mainScreen(), "macau@example.com", "澳門1234");
        assertEquals(MEMBER_TABS, tabs(main));

        tab(main, "Scan");
        scan(main, "{\"id\":\"C-9\",\"name\":\"Leo\"}");
        type(main, R.id.transcation_amount_field, "20");
        main.findViewById(R.id.transaction_confirm_button).performClick();
        // The first confirm opens the check screen, which shows the amount with the shop's
        // currency code; the second confirm sends the transaction.
        Host.runUntil(() -> Host.screen(main).contains("MOP 20.0"), 5000);
        main.findViewById(R.id.transaction_confirm_button).performClick();
        Host.runUntil(() -> Host.screen(main).contains("Thank you"), 10000);
        assertEquals("MOP", last("newTransaction").get("currency"));
    }

    @Test
    public void expiredMemberAndWrongPasswordAreRefused() {
        Activity main = Host.mainScreen();
        openLogin(main);

        // A refusal leaves the login form open, so the second attempt reuses it; pause moves the
        // second tap outside the button's one-second guard.
        submitLogin(main, "expired@example.com", "expired1");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        pause();
        submitLogin(main, "member@example.com", "wrong-password");
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // settle returning the same instance shows that neither refusal restarted the main screen.
        assertTrue(Host.settle(main, 2000) == main); // no restart
        assertEquals(LOGGED_OUT_TABS, tabs(main));
        // Default false means a missing key also counts as logged out.
        assertFalse(prefs(main).getBoolean("HKShop_Member_login", false));
    }

    @Test
    public void storedLoginOfAMemberWhoExpiredSinceIsDroppedAtLaunch() {
        // Writes a saved login into the preferences before launch, as an earlier session would
        // leave it; commit writes synchronously, so the app sees it at start.
        prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("HKShop_Member_login", true).putString("email", "expired@example.com")
                .putString("memberloginPw", "cda3db44ed7efc11635986a64b51366725354281").commit();

        Activity main = Host.mainScreen();

        // At launch the saved login is checked again with the backend, and the expired member's
        // refusal leaves the logged-out tabs.
        assertEquals("expired@example.com", last("getMemberProfile").get("email"));
        assertEquals(LOGGED_OUT_TABS, tabs(main));
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() {
        Activity main = Host.mainScreen();
        openLogin(main);
        tap(main, "Forgot password?");
        // The condition never holds, so the call only lets the switch to the reset form run for
        // the whole 1000 ms.
        Host.runUntil(() -> false, 1000);
        assertTrue(Host.screen(main), Host.screen(main).contains("Reset password"));

        type(main, R.id.loginEdit, "member@example.com");
        tap(main, "Submit");
        Host.runUntil(() -> Host.screen(main).contains("Check your e-mail"), 10000);

        assertTrue(Host.screen(main), Host.screen(main).contains("Check your e-mail"));
        assertEquals("member@example.com", last("memberResetPassword").get("email"));
        // The request also carries the app's language, "en" here.
        assertEquals("en", last("memberResetPassword").get("lang"));
    }

    @Test
    public void resetFormRefusesAnInvalidEmailBeforeAnyRequestAndShowsTheErrorCodeOfAnUnknownOne() {
        Activity main = Host.mainScreen();
        openLogin(main);
        tap(main, "Forgot password?");
        Host.runUntil(() -> false, 1000);
        // Counts the reset requests made so far, so later checks compare only against this test's
        // own requests.
        int requests = Host.backend().calls("memberResetPassword").size();

        type(main, R.id.loginEdit, "not-an-email");
        tap(main, "Submit");
        Host.runUntil(() -> false, 500);
        // An address that fails the format check only gets the form's hint as a toast, and the
        // request count stays the same.
        assertEquals("We will e-mail you a new password.", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, Host.backend().calls("memberResetPassword").size());

        pause();
        type(main, R.id.loginEdit, "nobody@example.com");
        tap(main, "Submit");
        // An address the backend does not know comes back as an error whose code is shown in
        // brackets after the message.
        Host.runUntil(() -> Host.screen(main).contains("(000)"), 10000);
        assertTrue(Host.screen(main), Host.screen(main).contains("Something went wrong(000)"));
        assertEquals(requests + 1, Host.backend().calls("memberResetPassword").size());
    }

    @Test
    public void aResetRequestThatFailsShowsTheFailure() {
        Activity main = Host.mainScreen();
        openLogin(main);
        tap(main, "Forgot password?");
        Host.runUntil(() -> false, 1000);
        // Replacing the base URL's "/api" segment with "/down" sends every later request to that
        // failing path.
        App.serverHost = Host.backend().baseUrl().replace("/api", "/down"); // the server answers 404

        List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected here instead of ending the run, so the
        // test can assert that the failed request crashes nothing.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // on a device, a crash of the task ends the app
        try {
            type(main, R.id.loginEdit, "member@example.com");
            tap(main, "Submit");
            Host.runUntil(() -> Host.screen(main).contains("Something went wrong"), 10000);
            // An extra second lets a late crash in the task show up after the error text appears.
            Host.runUntil(() -> false, 1000);
        } finally {
            // Restored in finally so that a failing step does not leave the collecting handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the list's string form prints any collected exception in the failure message.
        assertEquals("[]", crashes.toString());
        assertTrue(Host.screen(main), Host.screen(main).contains("Something went wrong"));
    }

    @Test
    public void scannedCustomerAndAmountBecomeATransactionRecordedByTheStandIn() {
        Activity main = logIn(Host.mainScreen(), "member@example.com", "shop1234");
        tab(main, "Scan");

        // The code is JSON with the customer's id and name, which reach the amount screen and then
        // the transaction's pcID and pcName.
        scan(main, "{\"id\":\"C-778\",\"name\":\"Peter Pan\"}");
        String amountScreen = Host.screen(main);
        // Host.screen lists texts one per line, indented by two spaces; the shop name comes from
        // the login, the customer from the scanned JSON.
        assertTrue(amountScreen, amountScreen.contains("Shop\n  HK Shop\n  Customer\n  Peter Pan\n  Customer ID\n  C-778"));
        type(main, R.id.transcation_amount_field, "150.5");
        main.findViewById(R.id.transaction_confirm_button).performClick();
        Host.runUntil(() -> Host.screen(main).contains("Check the amount"), 5000);
        // The check screen puts the shop's currency before the amount: 150.5 shows as "HKD 150.5".
        assertTrue(Host.screen(main), Host.screen(main).contains("HKD 150.5"));
        main.findViewById(R.id.transaction_confirm_button).performClick();
        Host.runUntil(() -> Host.screen(main).contains("Thank you"), 10000);

        assertTrue(Host.screen(main), Host.screen(main).contains("Done\n  Thank you\n  New transaction\n  History"));
        Map<String, String> recorded = last("newTransaction");
        // memberID is R1001, the id saved at login, and the amount is sent as typed.
        assertEquals("R1001", recorded.get("memberID"));
        assertEquals("C-778", recorded.get("pcID"));
        assertEquals("Peter Pan", recorded.get("pcName"));
        assertEquals("150.5", recorded.get("amount"));
        assertEquals("HKD", recorded.get("currency"));

        tap(main, "History");
        Host.runUntil(() -> false, 1000);
        // Index 3 is History in MEMBER_TABS: News 0, Notices 1, Scan 2, History 3.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("History", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void emptyAmountAndUnreadableCodeAreRefusedWithoutATransaction() throws Exception {
        Activity main = logIn(Host.mainScreen(), "member@example.com", "shop1234");
        tab(main, "Scan");
        // Transactions recorded so far; none may be added by the steps below.
        int transactions = Host.backend().calls("newTransaction").size();

        scan(main, "{\"id\":\"C-1\",\"name\":\"Ann\"}");
        main.findViewById(R.id.transaction_confirm_button).performClick();
        Host.runUntil(() -> false, 500);
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        // The amount screen stays, still showing the scanned customer id.
        assertTrue(Host.screen(main), Host.screen(main).contains("C-1"));

        main.onBackPressed(); // back to the scanner, whose "scan again" text now shows
        // The amount field leaving the view tree shows the scanner page is back.
        Host.runUntil(() -> main.findViewById(R.id.transcation_amount_field) == null, 5000);
        // Tapping the scan-again text resumes the preview before the next decode.
        main.findViewById(R.id.resume_word).performClick();
        com.budiyev.android.codescanner.CodeScanner scanner = scanner(main);
        // A one-element array lets the lambda hand its result back to the test thread.
        boolean[] decoded = new boolean[1];
        Thread decoder = new Thread(() -> decoded[0] = scanner.decode("{\"id\":\"C-2\",")); // the scanner decodes on its own thread
        decoder.start();
        // join makes the decode finish, and its result visible, before the assertion.
        decoder.join();
        // A true result only means the scanner accepted the text; the app then rejects the
        // truncated JSON.
        assertTrue(decoded[0]);
        Host.runUntil(() -> false, 500);
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        assertEquals(null, main.findViewById(R.id.transcation_amount_field));
        assertEquals(transactions, Host.backend().calls("newTransaction").size());
    }

    @Test
    public void aRefusedOrFailedTransactionIsNotReportedAsDone() {
        Activity main = logIn(Host.mainScreen(), "member@example.com", "shop1234");
        tab(main, "Scan");
        scan(main, "{\"id\":\"C-3\",\"name\":\"Bo\"}");
        // An amount of 0 still reaches the check screen; only the backend refuses it.
        type(main, R.id.transcation_amount_field, "0");
        main.findViewById(R.id.transaction_confirm_button).performClick();
        Host.runUntil(() -> Host.screen(main).contains("Check the amount"), 5000);

        // Clearing earlier toasts makes the wait below end only on the toast this confirm
        // produces.
        ShadowToast.reset();
        main.findViewById(R.id.transaction_confirm_button).performClick(); // the stand-in refuses an amount of 0
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Transaction failed", ShadowToast.getTextOfLatestToast());
        // Still on the check screen, so the same button can be tapped again once the guard has
        // passed.
        pause();
        App.serverHost = Host.backend().baseUrl().replace("/api", "/down"); // the server answers 404
        main.findViewById(R.id.transaction_confirm_button).performClick();
        // A network failure shows its own message with a bracketed code, unlike the refusal above.
        Host.runUntil(() -> "Please check your network.[member01]".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Please check your network.[member01]", ShadowToast.getTextOfLatestToast());
        Host.runUntil(() -> false, 1000);
        // A second after either failure, the done screen has still not appeared.
        assertFalse(Host.screen(main), Host.screen(main).contains("Thank you"));
    }

    @Test
    public void logoutClearsTheMemberLoginAndReturnsToTheLoggedOutTabs() {
        Activity main = logIn(Host.mainScreen(), "member@example.com", "shop1234");
        tab(main, "More");
        tap(main, "Logout");
        // Logout also restarts the main screen, so the new activity comes from mainAfter.
        main = Host.mainAfter(main);

        assertEquals(LOGGED_OUT_TABS, tabs(main));
        // With true as default, this passes only if the flag is stored as false; the saved
        // password hash must be gone as well.
        assertFalse(prefs(main).getBoolean("HKShop_Member_login", true));
        assertFalse(prefs(main).contains("memberloginPw"));
    }

    // ------------------------------------------------------------------ helpers

    /** More tab -> Login -> e-mail and password -> Login; returns the restarted main screen. */
    private static Activity logIn(Activity main, String email, String password) {
        openLogin(main);
        submitLogin(main, email, password);
        return Host.mainAfter(main);
    }

    private static void openLogin(Activity main) {
        tab(main, "More");
        tap(main, "Login");
        // Waits up to 5 s for the login form's submit button to enter the view tree.
        Host.runUntil(() -> main.findViewById(R.id.login_SubmitButton) != null, 5000);
    }

    private static void submitLogin(Activity main, String email, String password) {
        type(main, R.id.loginEdit, email);
        type(main, R.id.passwordEdit, password);
        // Clears earlier toasts so the wait ends on this attempt's outcome, whether success or
        // refusal.
        ShadowToast.reset();
        main.findViewById(R.id.login_SubmitButton).performClick();
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }

    /** The buttons ignore a second tap within a second. */
    private static void pause() {
        // 1100 ms of main-looper time, 100 ms past the one-second guard.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private static String tabs(Activity main) {
        // The TabWidget's children are the tab indicators; each one's R.id.title text is its
        // label, read in order.
        ViewGroup widget = main.findViewById(android.R.id.tabs);
        List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < widget.getChildCount(); i++) labels.add(((TextView) widget.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return labels.toString();
    }

    private static void tab(Activity main, String label) {
        View tab = find(main.findViewById(android.R.id.tabs), label);
        // On failure, the message lists the tabs actually shown.
        assertNotNull(tabs(main), tab);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        // The label view itself is not clickable, so the click goes to its nearest clickable
        // ancestor.
        tab.performClick();
        Host.runUntil(() -> false, 1000);
    }

    private static void tap(Activity a, String text) {
        // Searches the whole window, not only the current tab's content.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // On failure, the message gives the text to tap and the whole screen.
        assertNotNull("nothing to tap: " + text + "\n" + Host.screen(a), v);
        v.performClick();
    }

    private static com.budiyev.android.codescanner.CodeScanner scanner(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Takes the first QrScannerFragment found; its view must already exist.
            if (f instanceof QrScannerFragment) return ((CodeScannerView) f.getView().findViewById(R.id.qrView)).getCodeScanner();
        }
        throw new AssertionError("no scanner on " + Host.screen(main));
    }

    /** The camera's part: the scanner decodes the customer's code; then the amount screen shows. */
    private static void scan(Activity main, String code) {
        // decode hands the text to the scanner as if the camera had read it; a false result fails
        // with the not-previewing message.
        assertTrue("scanner not previewing", scanner(main).decode(code));
        // The amount field appearing shows the amount screen has opened.
        Host.runUntil(() -> main.findViewById(R.id.transcation_amount_field) != null, 5000);
    }

    private static SharedPreferences prefs(Context context) {
        // The file is named by the KEY string resource; context may be the application before
        // launch or an activity afterwards.
        return context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
    }
}
