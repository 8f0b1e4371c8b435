/*
 * Robolectric tests of the manager flow, from the login screen through the list of the account's
 * apps to an opened app. Each test runs under its own device id and checks the requests that the
 * backend recorded, read through Host. Shared helpers move between activities as the system does,
 * by passing each started Intent through a Parcel, and locate rows and dialog entries by their
 * text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.find;
import static unnamed.Host.last;
import static unnamed.Host.tapDrawer;
import static unnamed.Host.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.dralevan.FirstStage.ManagerActivity;
import com.dralevan.SecondStage.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Manager app: sign-in, the account's apps, admin devices, opening an app. */
@RunWith(RobolectricTestRunner.class)
public class AppListManagerTest {
    private String device;

    @Before
    public void ownDevice() {
        device = "mgr-" + Long.toHexString(System.nanoTime()); // the stand-in keeps admin devices per device id across tests
        // Admin calls carry this id as uuid, as checked below, and callsOfThisDevice uses it to
        // drop calls made under other ids.
        Host.device(device);
    }

    @Test
    public void rightEmailAndPasswordListTheAccountsApps() {
        Activity login = Host.launch();
        assertTrue(login instanceof FirstSplashActivity);

        Activity list = signIn(login, "manager@example.com", "demo1234");

        // Host.screen is the failure message, so a wrong screen reports what was on it.
        assertTrue(Host.screen(list), list instanceof ManagerActivity);
        String screen = Host.screen(list);
        assertTrue(screen, screen.contains("Nimbo Admin"));
        // Each app name is followed by its mode in brackets, in the order the list shows them.
        assertTrue(screen, screen.contains("Stub App\n  (Admin Mode)\n  Stub Preview\n  (Preview Mode)\n  Tabs Demo\n  (Clean Mode)\n  HK Shop\n  (Admin Mode)"));
        assertEquals("bWQdSTchliKtmSMswQagEmVroKlcMI5cWBKoEL==", last("demoLogin").get("data")); // Base64 of e-mail:password
        android.content.SharedPreferences prefs = login.getSharedPreferences(login.getString(R.string.KEY), Context.MODE_PRIVATE);
        assertEquals("manager@example.com", prefs.getString("loginEdit", null)); // filled in next time
        assertFalse(prefs.contains("passwordEdit")); // the password is not stored
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        Activity login = Host.launch();
        // Baseline count of login requests, so the checks below measure only this test's calls.
        int logins = Host.backend().calls("demoLogin").size();

        type(login, R.id.loginEdit, "manager@example.com");
        type(login, R.id.passwordEdit, "");
        login.findViewById(R.id.splashSubmitButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // the button ignores a second tap within a second
        assertEquals("Please fill in account name and pw", ShadowToast.getTextOfLatestToast());
        // An empty password is refused on the device, with no request sent.
        assertEquals(logins, Host.backend().calls("demoLogin").size());

        type(login, R.id.passwordEdit, "wrong-pw");
        login.findViewById(R.id.splashSubmitButton).performClick();
        Host.runUntil(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // The wrong password does reach the backend: exactly one more request.
        assertEquals(logins + 1, Host.backend().calls("demoLogin").size());
        // settle returning the same activity means the login screen stayed put.
        assertTrue(Host.settle(login, 2000) == login);
    }

    @Test
    public void switchingAnAppsAdminModeOffAndOnIsStoredByTheStandIn() {
        Activity login = Host.launch();
        Activity list = signIn(login, "manager@example.com", "demo1234");
        // the first run registers this device for every admin app
        assertEquals(2, callsOfThisDevice("updateAdminDevice").size());
        // The row_manager view shows only on rows whose app is in admin mode.
        assertEquals(View.VISIBLE, row(list, "Stub App").findViewById(R.id.row_manager).getVisibility());
        assertEquals(View.GONE, row(list, "Stub Preview").findViewById(R.id.row_manager).getVisibility());

        tapAdminRow(list, "Stub App (On)");
        assertTrue(Host.screen(list), Host.screen(list).contains("Admin mode is OFF"));
        // Switching off sends removeAdminDevice naming the app and this device.
        assertEquals("com.example.stub.app", last("removeAdminDevice").get("appid"));
        assertEquals(device, last("removeAdminDevice").get("uuid"));

        // a new sign-in reads the admin flags back from the stand-in
        list.onBackPressed();
        // Back has left the list screen, so this sign-in builds a new one instead of reusing the
        // old views.
        list = signIn(login, "manager@example.com", "demo1234");
        assertEquals(View.GONE, row(list, "Stub App").findViewById(R.id.row_manager).getVisibility());
        assertEquals(View.VISIBLE, row(list, "HK Shop").findViewById(R.id.row_manager).getVisibility());

        tapAdminRow(list, "Stub App (Off)");
        assertTrue(Host.screen(list), Host.screen(list).contains("Admin mode is ON"));
        assertEquals(View.VISIBLE, row(list, "Stub App").findViewById(R.id.row_manager).getVisibility());
        // 2 from the first sign-in, none from the second, 1 from switching back on: 3.
        assertEquals(3, callsOfThisDevice("updateAdminDevice").size());
    }

    @Test
    public void openingAnAppInAdminModeReachesItsMainScreenWithTheAdminTokenOnItsWebPages() {
        Activity list = signIn(Host.launch(), "manager@example.com", "demo1234");

        row(list, "Stub App").performClick();
        // Opening an app loads its configuration, so the wait is longer than for sign-in: 60000 ms
        // against 30000.
        Activity main = follow(list, 60000);

        assertTrue(Host.screen(main), main instanceof MainActivity);
        assertEquals("Stub App", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        Map<String, String> config = last("getAppConfig");
        assertEquals("com.example.stub.app", config.get("appId"));
        assertEquals("admin", config.get("mode"));

        tapDrawer(main, "About");
        // Waits for the About page's web view to exist and to have loaded a URL.
        Host.runUntil(() -> webView(main) != null && shadowOf(webView(main)).getLastLoadedUrl() != null, 10000);
        String token = main.getSharedPreferences(main.getString(R.string.KEY), Context.MODE_PRIVATE).getString("admin_token", "");
        assertTrue(token, token.startsWith("adm-"));
        // The URL is the backend base with /api swapped for the static page path, plus appId and
        // the stored admin token as query parameters.
        assertEquals(Host.backend().baseUrl().replace("/api", "/static/about_en.html") + "?appId=com.example.stub.app&token=" + token,
                shadowOf(webView(main)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Types the account on the login screen, taps the button and follows the app to the list of apps. */
    private static Activity signIn(Activity login, String email, String password) {
        type(login, R.id.loginEdit, email);
        type(login, R.id.passwordEdit, password);
        login.findViewById(R.id.splashSubmitButton).performClick();
        return follow(login, 30000);
    }

    /**
     * Waits for the activity the current one starts and starts it from its Intent written to and read back from a Parcel,
     * as the system does between activities (the app list crosses in the Intent), then runs it until the screen settles.
     */
    private static Activity follow(Activity current, long timeoutMs) {
        // peek waits without taking the Intent; the next line takes it, so a later follow sees
        // only newer starts.
        Host.runUntil(() -> shadowOf(current).peekNextStartedActivity() != null, timeoutMs);
        Intent next = shadowOf(current).getNextStartedActivity();
        assertNotNull("no activity started from " + Host.screen(current), next);
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent crossed = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt Intent no longer depends on the Parcel, so it can go back to the pool.
        parcel.recycle();
        return Host.settle(Host.start(crossed), timeoutMs);
    }

    /** Opens the toolbar talk icon's dialog and taps the app's ON/OFF row; returns when the result dialog shows. */
    private static void tapAdminRow(Activity list, String rowText) {
        shadowOf(list).clickMenuItem(R.id.talk);
        // The condition never holds, so this just runs the main looper for 500 ms while the dialog
        // opens.
        Host.runUntil(() -> false, 500);
        assertTrue(Host.screen(list), Host.screen(list).contains(rowText));
        // The dialog is the fragment added under the tag dialog; its list holds the ON/OFF rows.
        ListView rows = ((androidx.fragment.app.FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("dialog")
                .getView().findViewById(R.id.menuListView);
        // find returns the view holding the text; the loop climbs to the list's direct child,
        // which is what the position lookup needs.
        View item = find(rows, rowText);
        while (item.getParent() != rows) item = (View) item.getParent();
        int position = rows.getPositionForView(item);
        rows.performItemClick(item, position, rows.getItemIdAtPosition(position));
        Host.runUntil(() -> Host.screen(list).contains("Admin mode is"), 10000);
    }

    private static View row(Activity list, String title) {
        // The loop below climbs from the title text to the RecyclerView's direct child, the whole
        // row, whose row_manager view the tests inspect.
        View v = find(list.getWindow().getDecorView(), title);
        assertNotNull(Host.screen(list), v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static WebView webView(Activity a) {
        return Host.first(a.getWindow().getDecorView(), WebView.class);
    }

    private List<Map<String, String>> callsOfThisDevice(String action) {
        // Keeps only the calls whose uuid is this test's device, since other tests run with other
        // ids.
        List<Map<String, String>> calls = Host.backend().calls(action);
        calls.removeIf(c -> !device.equals(c.get("uuid")));
        return calls;
    }
}
