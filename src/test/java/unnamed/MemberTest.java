package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.find;
import static unnamed.Host.mainAfter;
import static unnamed.Host.page;
import static unnamed.Host.tapDrawer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;
import com.zenbetix.como.library.App;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Facebook sign-in and member registration, My info and profile edit, purchase records (default user app). */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    @After
    public void signOut() {
        // Logs out after every test, so a Facebook token from one test never carries into the next
        // test's start.
        LoginManager.getInstance().logOut();
    }

    // ---------------------------------------------------------------- sign-in and registration

    @Test
    public void newMemberSignInLeadsToRegisterForm() {
        Activity main = start("member-a", "200101", "Nina New", "nina@example.com");
        RegisterFragment form = openRegisterForm(main);

        assertEquals("Nina New", ((TextView) form.getView().findViewById(R.id.user_name)).getText().toString());
        assertEquals("nina@example.com", ((EditText) form.getView().findViewById(R.id.user_email_edit)).getText().toString());
        assertTrue(Host.backend().calls("getMemberProfile").stream().anyMatch(c -> "200101".equals(c.get("loginId"))));
    }

    @Test
    public void aProfileRequestThatFailsDoesNotLeadToTheRegisterForm() {
        Activity main = start("member-g", "200106", "Fay Failed", "fay@example.com");
        tapDrawer(main, "Login");
        // Switched only after the login page is showing, so only the profile request gets the 404.
        App.serverHost = Host.backend().baseUrl().replace("/api", "/down"); // the server answers 404
        page(main).getView().findViewById(R.id.login_button).performClick();
        // A fixed wait, because there is no event to wait for when the form must not appear.
        Host.runUntil(() -> false, 3000);

        assertFalse(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RegisterFragment);
    }

    @Test
    public void registeringIsRefusedWithoutAllFieldsAValidEmailAndAcceptedTerms() {
        Activity main = start("member-b", "200102", "Rita Refused", "rita@example.com");
        View form = openRegisterForm(main).getView();

        form.findViewById(R.id.registerButton).performClick();
        // Empty height and weight are refused before the email is checked.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.user_height_edit)).setText("165");
        ((EditText) form.findViewById(R.id.user_weight_edit)).setText("55");
        ((EditText) form.findViewById(R.id.user_email_edit)).setText("rita-at-example");
        form.findViewById(R.id.registerButton).performClick();
        assertEquals("Please fill in a valid email address", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.user_email_edit)).setText("rita@example.com");
        form.findViewById(R.id.registerButton).performClick();
        CheckBoxDialog terms = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.positiveButton.performClick(); // terms not ticked
        // Gives a request that was sent by mistake time to arrive before checking that none did.
        Host.runUntil(() -> false, 1500);

        assertTrue(terms.isShowing());
        assertFalse(Host.backend().calls("registerMember").stream().anyMatch(c -> "200102".equals(c.get("loginId"))));
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RegisterFragment);
    }

    @Test
    public void registeringRestartsTheAppSignedInAndTheStandInHoldsTheMember() throws Exception {
        Activity main = start("member-c", "200103", "Carl Joined", "carl@example.com");
        View form = openRegisterForm(main).getView();
        ((EditText) form.findViewById(R.id.user_height_edit)).setText("180");
        ((EditText) form.findViewById(R.id.user_weight_edit)).setText("80");
        form.findViewById(R.id.registerButton).performClick();
        CheckBoxDialog terms = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        terms.checkBox.setChecked(true);
        terms.positiveButton.performClick();

        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(done.getWindow().getDecorView()).contains("注册成功!"));
        done.findViewById(R.id.positiveButton).performClick();
        // Its positive button restarts the app; follow that restart through the splash screen.
        Activity restarted = mainAfter(main);

        tapDrawer(restarted, "My info");
        String myInfo = Host.texts(page(restarted).getView());
        assertTrue(myInfo, myInfo.contains("Carl Joined") && myInfo.contains("200103"));
        Map<String, String> call = Host.backend().calls("registerMember").stream().filter(c -> "200103".equals(c.get("loginId"))).findFirst().get();
        // memberInfo travels as a JSON string in a single form field.
        assertEquals("carl@example.com", new JSONObject(call.get("memberInfo")).getString("email"));
        JSONObject member = standIn("getMemberProfile&loginType=FB&loginId=200103").getJSONObject("member");
        assertEquals("Carl Joined", member.getJSONObject("info").getString("name"));
    }

    @Test
    public void aRegistrationRequestThatFailsTellsTheUser() {
        Activity main = start("member-i", "200107", "Nick Net", "nick@example.com");
        View form = openRegisterForm(main).getView();
        ((EditText) form.findViewById(R.id.user_height_edit)).setText("175");
        ((EditText) form.findViewById(R.id.user_weight_edit)).setText("70");
        form.findViewById(R.id.registerButton).performClick();
        CheckBoxDialog terms = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        terms.checkBox.setChecked(true);
        // Switched after the form's checks have passed and just before the tap, so only
        // registerMember gets the 404.
        App.serverHost = Host.backend().baseUrl().replace("/api", "/down"); // the server answers 404
        terms.positiveButton.performClick();

        // The bracketed tag is part of the toast text and must match exactly.
        assertTrue(Host.runUntil(() -> "Please check your network.[member01]".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // ---------------------------------------------------------------- My info and profile edit

    @Test
    public void anEditedProfileIsSavedToTheStandInAndShownAgain() throws Exception {
        standInPost("registerMember", "loginType", "FB", "loginId", "200104", "memberInfo", "{\"name\":\"Eddie Before\",\"email\":\"eddie@example.com\"}");
        signIn("200104", "Eddie Before", "eddie@example.com");
        Activity main = start("member-d", "200104", "Eddie Before", "eddie@example.com");
        tapDrawer(main, "My info");
        Fragment myInfo = page(main);
        assertTrue(Host.texts(myInfo.getView()).contains("Eddie Before"));

        myInfo.getView().findViewById(R.id.account_data).performClick();
        // Settles from the same activity, because the edit screen replaces a fragment and is not a
        // new activity.
        Host.settle(main, 1000);
        View edit = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("Eddie After");
        ((EditText) edit.findViewById(R.id.user_height_edit)).setText("181");
        ((EditText) edit.findViewById(R.id.user_weight_edit)).setText("77");
        edit.findViewById(R.id.female_text).performClick();
        edit.findViewById(R.id.user_birth_edit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: 5 is June, so the field below shows month 6.
        picker.updateDate(1990, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(main, 300);
        assertEquals("1990年6月15日", ((TextView) edit.findViewById(R.id.user_birth_edit)).getText().toString());
        edit.findViewById(R.id.talk).performClick(); // the toolbar's save icon

        assertTrue(Host.runUntil(() -> "Info saved".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Going back returns to My info, which must show the saved name again.
        main.onBackPressed();
        Host.settle(main, 1000);
        assertTrue(Host.texts(page(main).getView()).contains("Eddie After"));
        JSONObject info = standIn("getMemberProfile&loginType=FB&loginId=200104").getJSONObject("member").getJSONObject("info");
        assertEquals("Eddie After", info.getString("name"));
        assertEquals("181", info.getString("height"));
        assertEquals("female", info.getString("gender"));
        assertEquals(1990, info.getInt("birthday_year"));
    }

    @Test
    public void savingTheProfileWithoutTappingAGenderSendsTheGenderShown() throws Exception {
        standInPost("registerMember", "loginType", "FB", "loginId", "200105", "memberInfo", "{\"name\":\"Gina Plain\",\"email\":\"gina@example.com\"}");
        // The stored profile has no gender; the save must send the gender the screen shows as
        // selected, checked by its color below.
        standInPost("updateMemberProfile", "loginId", "200105", "memberInfo",
                "{\"height\":\"160\",\"weight\":\"50\",\"birthday_year\":\"1995\",\"birthday_month\":\"3\",\"birthday_day\":\"4\"}");
        signIn("200105", "Gina Plain", "gina@example.com");
        Activity main = start("member-h", "200105", "Gina Plain", "gina@example.com");
        tapDrawer(main, "My info");
        page(main).getView().findViewById(R.id.account_data).performClick();
        Host.settle(main, 1000);
        View edit = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(ColorUtils.getColor(main, R.color.text_reformabit), ((TextView) edit.findViewById(R.id.female_text)).getCurrentTextColor());
        edit.findViewById(R.id.talk).performClick(); // saved without a tap on a gender

        assertTrue(Host.runUntil(() -> "Info saved".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("female", standIn("getMemberProfile&loginType=FB&loginId=200105").getJSONObject("member").getJSONObject("info").getString("gender"));
    }

    @Test
    public void aKnownMemberSignsInStraightToMyInfoAndSignsOutFromThere() {
        Activity main = start("member-f", "100002", "Bella Lee", "bella@example.com");
        tapDrawer(main, "Login");
        page(main).getView().findViewById(R.id.login_button).performClick();
        Activity signedIn = mainAfter(main); // no register form: the app restarts signed in
        tapDrawer(signedIn, "My info");
        String myInfo = Host.texts(page(signedIn).getView());
        assertTrue(myInfo, myInfo.contains("Bella Lee") && myInfo.contains("100002"));

        page(signedIn).getView().findViewById(R.id.logout_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("Logout Account"));
        find(confirm.getWindow().getDecorView(), "Yes").performClick();
        Activity signedOut = mainAfter(signedIn);

        // Signing out must clear the SDK's token and not only the app's own state.
        assertEquals(null, com.facebook.AccessToken.getCurrentAccessToken());
        tapDrawer(signedOut, "My info");
        assertFalse(Host.texts(page(signedOut).getView()).contains("Bella Lee"));
        tapDrawer(signedOut, "Login");
        assertTrue(page(signedOut).getView().findViewById(R.id.login_button).isShown());
    }

    // ---------------------------------------------------------------- purchase records

    @Test
    @Config(shadows = PostingWebView.class)
    public void thePurchaseRecordListsTheMembersOrdersAndOpensTheirDetail() throws Exception {
        // PostingWebView records postUrl calls so the test can send the same POST itself.
        signIn("100001", "Alex Wong", "alex@example.com");
        Activity main = start("member-e", "100001", "Alex Wong", "alex@example.com");
        tapDrawer(main, "My info");
        page(main).getView().findViewById(R.id.purchase_record).performClick();
        Host.settle(main, 1000);
        Fragment records = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = records.getView().findViewById(R.id.recycler_view);
        assertTrue(Host.runUntil(() -> list.getChildCount() > 0, 10000));

        View card = list.getChildAt(0);
        assertEquals("Reformer basics", ((TextView) card.findViewById(R.id.serive_plan_name)).getText().toString());
        assertEquals("10", ((TextView) card.findViewById(R.id.total_class)).getText().toString());
        assertEquals("3", ((TextView) card.findViewById(R.id.used_class)).getText().toString());
        card.findViewById(R.id.card_view).performClick();
        Host.settle(main, 1000);
        Fragment detail = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(detail instanceof OrderDetailFragment);
        assertTrue(Host.texts(detail.getView()).contains("Reformer basics"));
        // Shadow.extract gives this shadow of the real WebView, which holds the recorded post.
        PostingWebView web = Shadow.extract(detail.getView().findViewById(R.id.webview));
        assertTrue(web.postedUrl, web.postedUrl.endsWith("?action=orderProductDetails"));
        String page = post(web.postedUrl, web.postedData); // what the WebView loads
        // The page writes usage as used of total, here 3 of 10, matching the card above.
        assertTrue(page, page.contains("Reformer basics") && page.contains("3 of 10 used"));
    }

    /** The WebView as far as the app's posts go: keeps the last postUrl (Robolectric's WebView loads nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the last post is kept, and nothing is loaded.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in the Facebook stand-in's account (as the user did on an earlier run; the SDK keeps the token). */
    static void signIn(String id, String name, String email) {
        System.setProperty("fb.user.id", id);
        System.setProperty("fb.user.name", name);
        System.setProperty("fb.user.email", email);
        new LoginButton(RuntimeEnvironment.getApplication()).performClick();
    }

    /** Launches the app on its own device id with the Facebook account a tap on the login button signs in; returns the main screen. */
    static Activity start(String deviceId, String fbId, String fbName, String fbEmail) {
        // Set before launch, so a later tap on the login button signs in this account.
        System.setProperty("fb.user.id", fbId);
        System.setProperty("fb.user.name", fbName);
        System.setProperty("fb.user.email", fbEmail);
        // Each test uses its own device id, so its backend state stays apart from other tests'.
        Host.device(deviceId);
        return Host.mainScreen();
    }

    static RegisterFragment openRegisterForm(Activity main) {
        tapDrawer(main, "Login");
        View button = page(main).getView().findViewById(R.id.login_button);
        assertTrue(button.isShown());
        button.performClick();
        // The register form takes over the container only after the profile request answers, so
        // wait up to 10 s.
        assertTrue(Host.runUntil(() -> ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RegisterFragment, 10000));
        // A short settle so the form's views are laid out and filled in before the caller reads
        // them.
        Host.settle(main, 500);
        return (RegisterFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The names of the navigation drawer's items, scrolling through it. */
    static java.util.Set<String> drawerNames(Activity activity) {
        DrawerLayout layout = activity.findViewById(R.id.material_drawer_layout);
        layout.openDrawer(androidx.core.view.GravityCompat.START);
        Host.settle(activity, 500);
        RecyclerView list = activity.findViewById(R.id.material_drawer_recycler_view);
        // LinkedHashSet keeps the drawer's order and drops repeats, since rows are read again
        // after every scroll.
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle(activity, 100);
            for (String line : Host.texts(list).split("\n")) names.add(line.trim());
        }
        layout.closeDrawers();
        Host.settle(activity, 300);
        return names;
    }

    /** What the backend stand-in answers to a GET of the action (its state as the app would read it). */
    static JSONObject standIn(String actionAndQuery) throws Exception {
        // Action and query go into the URL as they are, so callers must pass them already
        // URL-safe.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().baseUrl() + "?action=" + actionAndQuery).openConnection();
        return new JSONObject(read(c));
    }

    /** Sets up backend-side state through the stand-in's API (a form POST of name/value pairs). */
    private static JSONObject standInPost(String action, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded but names are not; pairs come in name, value order, and an odd
        // count throws.
        for (int i = 0; i < pairs.length; i += 2)
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        return new JSONObject(post(Host.backend().baseUrl() + "?action=" + action, body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static String post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream finishes the body before the response is read.
        try (OutputStream out = c.getOutputStream()) { out.write(body); }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
