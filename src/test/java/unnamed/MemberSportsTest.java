package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Members in the sports app, whose menu differs before and after login. */
@RunWith(RobolectricTestRunner.class)
public class MemberSportsTest {
    @After
    public void signOut() {
        // Logs out after every test, so a token from one test never carries into the next test's
        // start.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void registeringRestartsTheAppWithTheAfterLoginMenu() throws Exception {
        // Uses its own device and Facebook ids, so this member's backend state does not meet
        // another test's.
        Activity main = MemberTest.start("member-sports", "200201", "Sam Sporty", "sam@example.com");
        Set<String> before = MemberTest.drawerNames(main);
        assertTrue(before.toString(), before.contains("Login") && before.contains("Register") && !before.contains("My info"));

        View form = MemberTest.openRegisterForm(main).getView();
        ((EditText) form.findViewById(R.id.user_height_edit)).setText("170");
        ((EditText) form.findViewById(R.id.user_weight_edit)).setText("65");
        form.findViewById(R.id.registerButton).performClick();
        // The register button opens the terms dialog, and the tap goes through only once its box
        // is ticked.
        CheckBoxDialog terms = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        terms.checkBox.setChecked(true);
        terms.positiveButton.performClick();
        // Registration answers on another thread, so wait for the success dialog instead of
        // settling for a fixed time.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.positiveButton).performClick();
        Activity restarted = Host.mainAfter(main);

        Set<String> after = MemberTest.drawerNames(restarted);
        assertTrue(after.toString(), after.contains("My info") && after.contains("My courses") && after.contains("Logout"));
        assertFalse(after.toString(), after.contains("Login") || after.contains("Register"));
        assertEquals("Sam Sporty", MemberTest.standIn("getMemberProfile&loginType=FB&loginId=200201").getJSONObject("member").getJSONObject("info").getString("name"));
    }
}
