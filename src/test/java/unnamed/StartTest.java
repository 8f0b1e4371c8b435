/*
 * Launches the app under Robolectric and checks where start-up ends: on the main screen built from
 * the backend config, or on an error or status screen. Some tests override the app's status or md5
 * entry on the backend before launching, and resetBackend clears both after every test so that
 * later launches see the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dralevan.SecondStage.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start path from the launcher to the main screen, and the gates on the way. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String APP = "com.dralevan.app";

    /**
     * Runs even when a test fails, so an override never leaks into the next test.
     */
    @After
    public void resetBackend() {
        Host.backend().setApp(APP, "status", null);
        Host.backend().setApp(APP, "md5", null);
    }

    @Test
    public void startReachesMainScreenBuiltFromTheConfig() {
        Activity activity = Host.launch();
        assertTrue(activity instanceof MainActivity);
        String screen = Host.screen(activity);
        assertTrue(screen, screen.contains("Stub App"));
        assertTrue(screen, screen.contains("Our new shop is open. Come and visit!"));
    }

    @Test
    public void secondLaunchUsesTheCachedConfigAndSendsTheInstallReportOnce() {
        // Counts the installs reported so far, because earlier tests in the run may already have
        // reported some.
        int installs = Host.backend().calls("androidInstall").size();
        Host.launch();
        Activity second = Host.launch();
        // Two launches add exactly one androidInstall call.
        assertEquals(installs + 1, Host.backend().calls("androidInstall").size());
        assertEquals("3", Host.last("getAppConfig").get("version")); // current version: the server leaves Json out
        assertTrue(second instanceof MainActivity);
        assertTrue(Host.screen(second).contains("Stub App"));
    }

    @Test
    public void wrongChecksumShowsTheMd5ErrorAndResetsTheVersion() {
        // Overrides the checksum the backend gives for this app.
        Host.backend().setApp(APP, "md5", "00000000000000000000000000000000");
        Activity activity = Host.launch();
        assertFalse(activity instanceof MainActivity);
        assertTrue(Host.screen(activity).contains("(MD5_ERR)"));
        // The stored config version falls back to 0; prefs reads the same preferences file the app
        // uses.
        assertEquals("0", prefs().getString("version", null));
    }

    @Test
    public void suspendedAppShowsItsDialogAndNeverReachesTheMainScreen() {
        Host.backend().setApp(APP, "status", "S");
        Activity activity = Host.launch();
        assertFalse(activity instanceof MainActivity);
        assertTrue(Host.screen(activity).contains("suspended"));
    }

    @Test
    public void noNetworkShowsError001() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, start-up stops at its connectivity check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Host.launch();
        assertFalse(activity instanceof MainActivity);
        assertTrue(Host.screen(activity).contains("(001)"));
    }

    /**
     * The preferences file name comes from the KEY string resource.
     */
    private static android.content.SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.KEY), Context.MODE_PRIVATE);
    }
}
