/*
 * Exercises the news feed under Robolectric against the test backend: list order against the
 * backend's data file, detail pages, the web page behind More, coupon use, the video and live
 * players, and behaviour when pictures or requests fail. Each test sets a device id with
 * Host.device, which shows up as the uuid of the backend calls, then opens the main screen and
 * drives it with the helpers at the bottom. Of these, feed waits for the list, tap clicks the way
 * a user would, pushed waits for the new top page and shows waits for a text. unreachable replaces
 * the JVM-wide ProxySelector to make one backend action fail, and networkBack restores the saved
 * default after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.device;
import static unnamed.Host.find;
import static unnamed.Host.first;
import static unnamed.Host.mainScreen;
import static unnamed.Host.page;
import static unnamed.Host.row;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.news.PlayerActivity;
import com.dralevan.view.video.FullScreen;
import com.zenbetix.como.library.App;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The news feed, its detail and video pages, and a coupon redeemed and used. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** A new process: the app's news and album caches start empty. */
    @Before
    public void freshProcess() {
        // The field is static, so it outlives each test's activity; nulling it makes the feed load
        // again instead of reusing an earlier test's news.
        App.newsStorage = null;
    }

    @Test
    public void feedShowsTheStandInsItemsInOrderAndATextItemOpensItsPage() throws Exception {
        device("tnews-feed");
        MainActivity main = mainScreen();
        assertTrue("first page", page(main) instanceof NewsFragment);
        RecyclerView feed = feed(main);
        // The expected messages are read from the backend's data file, so the test follows edits
        // to it; the path is relative to the working directory the tests run in.
        JSONArray news = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")).getJSONArray("news");
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (int i = 0; i < news.length(); i++) expected.add(news.getJSONObject(i).getString("message"));
        // Goes through every adapter position, not only the children laid out at the moment.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) shown.add(((TextView) row(feed, i).findViewById(R.id.item_textView)).getText().toString());
        assertEquals(expected, shown);
        View coupon = row(feed, 1); // a coupon row shows what is left and what was taken of the number issued
        // For example, 60 left plus 40 taken gives the 100 issued.
        assertEquals(100, Integer.parseInt(text(coupon, R.id.left)) + Integer.parseInt(text(coupon, R.id.get)));
        assertTrue(Host.backend().calls("getMyCoupon").stream().anyMatch(call -> "tnews-feed".equals(call.get("uuid")))); // this device's coupons

        tap(row(feed, 0));
        Fragment item = pushed(main);
        assertTrue(String.valueOf(item), item instanceof NewsFeedItemFragment);
        // The item page fills in its text after opening, so the check polls until the first
        // message appears.
        assertTrue(Host.texts(item.getView()), Host.runUntil(() -> Host.texts(item.getView()).contains(expected.get(0)), 20000));
        tap(shows(item.getView(), "More"));
        Fragment web = pushed(main);
        assertTrue(String.valueOf(web), web instanceof WebViewFragment);
        // Expected media and page URLs throughout are the base URL with /api replaced by a static
        // path.
        assertEquals(Host.backend().baseUrl().replace("/api", "/static/news_n1.html"),
                shadowOf(first(web.getView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void postWithoutPictureShowsItsText() {
        device("tnews-nopicture");
        MainActivity main = mainScreen();
        // Row 6 is a post without a picture, which must still show its text.
        tap(row(feed(main), 6));
        Fragment item = pushed(main);
        assertTrue(String.valueOf(item), item instanceof NewsFeedItemFragment);
        assertTrue(Host.texts(item.getView()), Host.runUntil(() -> Host.texts(item.getView()).contains("We open at 10:00 every day except Sunday."), 5000));
    }

    @Test
    public void couponGoesFromRedeemableToReadyToUsedAndAWrongCodeIsRefused() {
        device("tnews-coupon");
        MainActivity main = mainScreen();
        tap(row(feed(main), 1));
        View offer = pushed(main).getView();
        // qUseNum counts the coupons taken; Get it must raise it by exactly one, for example from
        // 40 to 41.
        int taken = Integer.parseInt(text(offer, R.id.qUseNum));
        tap(shows(offer, "Get it"));
        assertTrue(Host.texts(offer), Host.runUntil(() -> find(offer, "Use now") != null, 20000));
        assertEquals(taken + 1, Integer.parseInt(text(offer, R.id.qUseNum)));

        tap(find(offer, "Use now"));
        // Waits for the dialog that has the code field, not just any latest dialog.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnterEditText) != null, 20000));
        Dialog redeem = ShadowDialog.getLatestDialog();
        enterCode(redeem, "WRONG");
        // A wrong code brings the Use Fail toast, while the redeem dialog stays open and the
        // coupon stays usable.
        assertTrue(Host.runUntil(() -> "Use Fail".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(redeem.isShowing());
        assertTrue(Host.texts(offer), find(offer, "Use now") != null);

        // The same dialog, still open, takes the right code.
        enterCode(redeem, "SAVE10");
        assertTrue(Host.texts(offer), Host.runUntil(() -> find(offer, "Used") != null, 20000));
        assertTrue(!redeem.isShowing());
        // The last useCoupon call the backend got carries the entered code and this device's id.
        assertEquals("SAVE10", Host.last("useCoupon").get("redeemCode"));
        assertEquals("tnews-coupon", Host.last("useCoupon").get("uuid"));
    }

    @Test
    public void expiredCouponShowsEndedAndIsNotRedeemed() {
        device("tnews-expired");
        MainActivity main = mainScreen();
        tap(row(feed(main), 5));
        View offer = pushed(main).getView();
        // On an expired coupon the button reads Ended; tapping it still sends redeemCoupon for
        // post n6, and the app answers with the Coupon Expired toast.
        tap(shows(offer, "Ended"));
        assertTrue(Host.runUntil(() -> "Coupon Expired".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(Host.texts(offer), find(offer, "Ended") != null && find(offer, "Use now") == null);
        assertEquals("n6", Host.last("redeemCoupon").get("postId"));
    }

    @Test
    public void videoItemPlaysItsUrlInlineAndFullScreen() {
        device("tnews-video");
        MainActivity main = mainScreen();
        tap(row(feed(main), 2));
        Fragment item = pushed(main);
        assertTrue(String.valueOf(item), item instanceof NewsVideoPlayerFragment);
        String url = Host.backend().baseUrl().replace("/api", "/static/kitchen.mp4");
        // The VideoView gets its URI only after the page has loaded, so the check waits before
        // comparing.
        Host.runUntil(() -> shadowOf((VideoView) item.getView().findViewById(R.id.video_view)).getVideoURIString() != null, 20000);
        assertEquals(url, shadowOf((VideoView) item.getView().findViewById(R.id.video_view)).getVideoURIString());
        item.getView().findViewById(R.id.fullscreen).performClick();
        // Robolectric records started activities without running them, so the FullScreen intent is
        // launched with Host.start to inspect its player.
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreen.class.getName(), full.getComponent().getClassName());
        Activity player = Host.start(full);
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.VideoViewfull)).getVideoURIString());
    }

    @Test
    public void liveVideoLinkOpensThePlayerActivityWithItsUrl() {
        device("tnews-live");
        MainActivity main = mainScreen();
        tap(row(feed(main), 3));
        Fragment item = pushed(main);
        assertTrue(String.valueOf(item), item instanceof NewsVideoLinkFragment);
        View picture = item.getView().findViewById(R.id.videoImage);
        // The picture gets its click listener only after the page has loaded, so the tap waits for
        // it.
        Host.runUntil(picture::hasOnClickListeners, 20000);
        tap(picture);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        Activity player = Host.start(intent);
        assertEquals(Host.backend().baseUrl().replace("/api", "/static/live_class.mpd"),
                shadowOf((VideoView) player.findViewById(R.id.VideoViewfull)).getVideoURIString());
    }

    @Test
    public void videoPagesWhosePictureFailsShowTheirTextWithoutALoadingDialog() {
        device("tnews-nopic-video");
        MainActivity main = mainScreen();
        RecyclerView feed = feed(main);
        // Points the full picture of news items 2 and 3 at a file that does not exist, editing the
        // news objects the feed already holds, so their picture loads fail.
        for (int i : new int[] {2, 3}) App.newsStorage.getNewsObject().get(i).setFullPicture(Host.backend().baseUrl().replace("/api", "/static/missing"));
        tap(row(feed, 2));
        Fragment video = pushed(main);
        assertTrue(Host.runUntil(() -> shadowOf((VideoView) video.getView().findViewById(R.id.video_view)).getVideoURIString() != null, 20000));
        assertTrue(Host.texts(video.getView()), Host.texts(video.getView()).contains("A short video from our kitchen."));
        // No dialog that was shown is still showing, so any loading dialog was taken down after
        // the failed picture.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        main.onBackPressed();
        Host.runUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 5000);
        tap(row(feed, 3));
        Fragment live = pushed(main);
        assertTrue(Host.texts(live.getView()), Host.runUntil(() -> Host.texts(live.getView()).contains("Join the live class stream."), 20000));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void fullScreenPlayerStartedWithoutAModeOpensUpright() {
        // Only the Url extra is passed, with no orientation mode.
        Activity player = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FullScreen.class)
                .putExtra("Url", Host.backend().baseUrl().replace("/api", "/static/kitchen.mp4")));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }

    @Test
    public void newsPageRebuiltWhileTheFeedCannotBeFetchedShowsTheNewsItHas() {
        device("tnews-rebuilt");
        MainActivity main = mainScreen();
        feed(main);
        // From here on the feed request fails, so the rebuilt page can only show news it already
        // has.
        unreachable("getNewsFeed");
        main.recreate();
        // recreate makes a new activity object, which current finds among the resumed activities.
        Activity rebuilt = PagesTest.current();
        RecyclerView list = page(rebuilt).getView().findViewById(R.id.newsRecycleView);
        assertTrue("cached news shown", Host.runUntil(() -> list.isShown() && list.getChildCount() > 0, 5000));
    }

    @Test
    public void couponUseThatCannotReachTheServerTakesTheLoadingDialogDownAndSaysSo() {
        device("tnews-usefail");
        MainActivity main = mainScreen();
        tap(row(feed(main), 1));
        View offer = pushed(main).getView();
        tap(shows(offer, "Get it"));
        tap(shows(offer, "Use now"));
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnterEditText) != null, 20000));
        // Only useCoupon is cut off, after Get it and the dialog have already worked.
        unreachable("useCoupon");
        enterCode(ShadowDialog.getLatestDialog(), "SAVE10");
        assertTrue(Host.runUntil(() -> "Use Fail".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The loading dialog shown while the code is being used must be taken down again after the
        // failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** The network loses the backend for requests of this action (until the test ends). */
    static void unreachable(String action) {
        // URIs containing action=<name> are sent through an HTTP proxy at localhost port 9 so
        // their connection fails, while all other URIs get NO_PROXY; the setting is JVM-wide until
        // networkBack.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return List.of(!String.valueOf(uri).contains("action=" + action) ? java.net.Proxy.NO_PROXY
                        : new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            // Nothing is done here; the failing request reports the error itself.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
    }

    @After
    public void networkBack() {
        java.net.ProxySelector.setDefault(NETWORK);
    }

    /**
     * Read when the class is loaded, before any test can replace the default.
     */
    private static final java.net.ProxySelector NETWORK = java.net.ProxySelector.getDefault();

    // ---- helpers: what a user does on the screen ----

    /** The news list of the page shown, once it has its items. */
    static RecyclerView feed(Activity main) {
        // The list must sit inside the view of the page the pager currently shows.
        RecyclerView list = page(main).getView().findViewById(R.id.newsRecycleView);
        // Needs both an adapter and at least one laid-out row, since an adapter can exist before
        // any data has arrived.
        assertTrue("news list", Host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 30000));
        return list;
    }

    /** The screen pushed over the pages, once it is up. */
    static Fragment pushed(Activity main) {
        // A one-element array lets the lambda hand back the fragment it found.
        Fragment[] top = new Fragment[1];
        Host.runUntil(() -> {
            int n = ((MainActivity) main).getSupportFragmentManager().getBackStackEntryCount();
            top[0] = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Matches only when the stack is not empty, the container's fragment is resumed, and
            // its simple class name equals the name of the newest back stack entry, so a page left
            // over from before does not count.
            return n > 0 && top[0] != null && top[0].isResumed() && top[0].getClass().getSimpleName().equals(
                    ((MainActivity) main).getSupportFragmentManager().getBackStackEntryAt(n - 1).getName());
        }, 10000);
        // Pushed does not assert: after the wait it returns whatever was last found, and callers
        // check its type; a further fixed second runs before that.
        Host.runUntil(() -> false, 1000);
        return top[0];
    }

    /** Types the code into the redeem dialog, taps Redeem and confirms. */
    static void enterCode(Dialog redeem, String code) {
        ((EditText) redeem.findViewById(R.id.dialogEnterEditText)).setText(code);
        // Redeem asks for confirmation in an AlertDialog, and its positive button sends the code.
        redeem.findViewById(R.id.dialogRedeemButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The view showing this text, once it is shown. */
    static View shows(View root, String text) {
        // Waits up to 20 s, then looks again; the result is null if the text never appeared, which
        // tap then rejects.
        Host.runUntil(() -> find(root, text) != null, 20000);
        return find(root, text);
    }

    /**
     * Clicks the view or, when it has no click listener, its nearest ancestor that has one, so
     * tapping a label reaches its row or button.
     */
    static void tap(View view) {
        assertNotNull(view);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // a user's pause: buttons take one tap a second
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick returns false when no listener handled the click, which fails the test.
        assertTrue(view.performClick());
        // Half a second for the click's effects to run.
        Host.runUntil(() -> false, 500);
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, or a NullPointerException
        // if it is missing.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
