/*
 * Robolectric UI tests of the sports app's video pages. Each test opens the main activity, moves
 * through the drawer and waits with settle or runUntil. It then asserts on the texts on screen and
 * on the request parameters that Host.backend() recorded. member() picks the signed-in member
 * through the fb.user.* system properties and clears two App static fields before each test;
 * signOut() logs out of Facebook and removes those properties afterwards. The private helpers must
 * run in a fixed order: signIn returns the main activity that replaces the signed-out one, and
 * myCourses must be given that activity. A course must be tapped before chat can open one of its
 * videos, and footworkChat runs that whole chain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.fragment;
import static unnamed.Host.tap;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.view.video.grouped.GroupVideoItemView;
import com.dralevan.view.video.myVideo.MyVideoItemView;
import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.zenbetix.como.library.App;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sports app: grouped video tabs, a member's bought courses and the coach chat of a course video. */
@RunWith(RobolectricTestRunner.class)
public class VideoSportsTest {

    /**
     * Runs before each test, so every test starts as member 100001. A test that needs another
     * member overwrites these properties part-way, as the sign-out test does for 100002.
     */
    @Before
    public void member() {
        System.setProperty("fb.user.id", "100001"); // the stand-in holds the course "Reformer basics" for this member
        System.setProperty("fb.user.name", "Alex Wong");
        System.setProperty("fb.user.email", "alex@example.com");
        App.newsStorage = null; // a fresh process: nothing kept in memory from an earlier run of the app
        App.historyChatAdapter = null;
    }

    /**
     * Runs after each test, even one that failed, so the next test starts logged out and sees only
     * the properties that member() sets.
     */
    @After
    public void signOut() {
        LoginManager.getInstance().logOut();
        // The properties are removed rather than reset because a test may have changed them
        // part-way; member() sets them again for the next test.
        for (String key : new String[]{"fb.user.id", "fb.user.name", "fb.user.email"}) System.clearProperty(key);
    }

    /**
     * The tab count and titles come from the categories the app loads, and each tab shows its own
     * playlist. The last check only asks that PL_G1 and PL_G2 were both requested through
     * getVideoList; it does not check their order or how often they were requested.
     */
    @Test
    public void groupedVideosShowOneTabPerCategoryEachWithItsPlaylist() {
        Activity main = Host.mainScreen();
        Host.tapDrawer(main, "Workouts");
        // The wait gives the drawer's page time to attach TopTabFragment before fragment() looks
        // it up.
        Host.settle(main, 5000);
        TopTabFragment tabs = fragment(main, TopTabFragment.class);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.sliding_tabs);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Beginner", String.valueOf(tabLayout.getTabAt(0).getText()));
        assertEquals("Advanced", String.valueOf(tabLayout.getTabAt(1).getText()));
        // Titles arrive asynchronously, so this polls for up to 20 seconds instead of asserting at
        // once; the first tab's list must show before the second tab is selected.
        assertTrue(Host.runUntil(() -> Host.texts(tabs.getView()).contains("Beginner core"), 20000));

        // Clicking the tab's view goes through the same path as a user's tap, rather than
        // selecting the tab in code.
        tabLayout.getTabAt(1).view.performClick();
        assertTrue(Host.runUntil(() -> Host.texts(tabs.getView()).contains("Advanced flow"), 20000));
        assertTrue(tap(tabs.getView(), "Advanced flow"));
        // The test takes settle's return value as the activity that the tap opened, and checks its
        // type before reading the player view from it.
        Activity player = Host.settle(main, 5000);
        assertTrue(player instanceof GroupVideoItemView);
        // The player must receive the id of the tapped row from the second tab's playlist; opening
        // an item from the first tab would fail here.
        assertEquals("gAdv00001aa", ((YouTubePlayerView) player.findViewById(R.id.youtube_player_view)).getVideoId());
        List<Map<String, String>> calls = Host.backend().calls("getVideoList");
        // anyMatch makes the check about presence only, so extra or reordered getVideoList
        // requests still pass.
        assertTrue(calls.stream().anyMatch(c -> "PL_G1".equals(c.get("sourceId"))) && calls.stream().anyMatch(c -> "PL_G2".equals(c.get("sourceId"))));
    }

    /**
     * Bought courses come from getVideoListByLoginId for the signed-in member, and a course that
     * is for sale but not bought must not be listed. Opening a course shows its video groups, and
     * tapping a group header folds that group and brings the next one into view.
     */
    @Test
    public void signedInMemberSeesTheirCoursesAndACoursesVideos() {
        // signIn returns the main activity that exists after the app restarts, so myCourses is
        // given that one and not the activity from mainScreen.
        Activity main = myCourses(signIn(Host.mainScreen()));
        String courses = Host.texts(fragment(main, MyVideoFragment.class).getView());
        // The whole screen text is the assertion message, so a failure shows what was actually
        // listed.
        assertTrue(courses, courses.contains("Reformer basics") && courses.contains("購買日期 2024-03-01"));
        assertFalse(courses, courses.contains("Advanced reformer")); // a course for sale, not bought
        // The course list must be requested with the id that member() set, so a request without
        // the signed-in member's id fails here.
        assertEquals("100001", Host.last("getVideoListByLoginId").get("loginId"));

        assertTrue(tap(fragment(main, MyVideoFragment.class).getView(), "Reformer basics"));
        Host.settle(main, 3000);
        // After the tap, the course's groups are shown in OrderVideoListFragment inside the same
        // main activity; no new activity is started.
        View course = fragment(main, OrderVideoListFragment.class).getView();
        String videos = Host.texts(course);
        assertTrue(videos, videos.contains("Warm-up") && videos.contains("Reformer setup") && videos.contains("Footwork"));
        assertTrue(videos, videos.contains("到期日: 2034-02-27 23:59:59")); // bought 2024-03-01, valid 3650 days

        assertTrue(tap(course, "Warm-up")); // a group folds up, the next one comes into view
        Host.settle(main, 3000);
        videos = Host.texts(course);
        // Footwork belongs to the folded group, so its absence shows that the fold happened; the
        // next group's entries, Core and Hundred among them, must now be shown.
        assertFalse(videos, videos.contains("Footwork"));
        assertTrue(videos, videos.contains("Core") && videos.contains("Hundred"));
        assertTrue(tap(course, "Hundred"));
        Activity player = Host.settle(main, 5000);
        assertTrue(player instanceof MyVideoItemView);
        // The player must get the id of the row that was tapped, Hundred, and the screen must show
        // that video's description.
        assertEquals("sBas00003aa", ((YouTubePlayerView) player.findViewById(R.id.youtube_player_view)).getVideoId());
        assertTrue(Host.screen(player), Host.screen(player).contains("Breathing and core."));
    }

    /**
     * Scrolls a row off screen and back before folding a group above it. Tapping Hundred must
     * still open Hundred's own video id and not the id of whatever row that view showed earlier.
     */
    @Test
    public void aVideoRowSeenBeforeAGroupAboveItFoldsUpOpensItsOwnVideo() {
        Activity main = myCourses(signIn(Host.mainScreen()));
        assertTrue(tap(fragment(main, MyVideoFragment.class).getView(), "Reformer basics"));
        Host.settle(main, 3000);
        View course = fragment(main, OrderVideoListFragment.class).getView();
        RecyclerView rows = course.findViewById(R.id.recycler_view);
        // runUntil with a condition that is never true serves as a plain wait of the given time;
        // its result is ignored here.
        rows.scrollToPosition(4); // down to "Hundred" and back up
        Host.runUntil(() -> false, 500);
        rows.scrollToPosition(0);
        Host.runUntil(() -> false, 500);
        assertTrue(tap(course, "Warm-up"));
        // A longer wait after the fold, so that the rows have moved up before Hundred is searched
        // for.
        Host.runUntil(() -> false, 1000);
        // tap is asserted because its result tells whether a matching row was found; the list's
        // texts become the failure message.
        assertTrue(Host.texts(course), tap(course, "Hundred"));
        Activity player = Host.settle(main, 5000);
        assertTrue(player instanceof MyVideoItemView);
        assertEquals("sBas00003aa", ((YouTubePlayerView) player.findViewById(R.id.youtube_player_view)).getVideoId());
    }

    /**
     * An empty submit must add no addChat call. A typed message must appear in the list and be
     * sent with the member's id and a non-empty videoId. The chat of another video of the same
     * course must not show that message.
     */
    @Test
    public void aMessageSentInTheCoachChatComesBackInTheChatOfThatVideoOnly() {
        Activity main = myCourses(signIn(Host.mainScreen()));
        assertTrue(tap(fragment(main, MyVideoFragment.class).getView(), "Reformer basics"));
        Host.settle(main, 3000);
        Activity footwork = chat(main, "Footwork");
        // The number of addChat calls before the clicks is the baseline, so get(sent) below is the
        // first call this test caused, whatever other tests sent earlier.
        int sent = Host.backend().calls("addChat").size();
        footwork.findViewById(R.id.submitButton).performClick(); // nothing typed: nothing is sent
        Host.settle(footwork, 2000);
        assertEquals(sent, Host.backend().calls("addChat").size());

        // nanoTime makes the text unique, so finding it means this run's message, and its absence
        // from the other chat can't be masked by an older copy.
        String text = "How many reps? " + System.nanoTime();
        ((EditText) footwork.findViewById(R.id.EditText)).setText(text);
        footwork.findViewById(R.id.submitButton).performClick();
        RecyclerView footworkChat = footwork.findViewById(R.id.RecycleList);
        assertTrue(Host.runUntil(() -> Host.texts(footworkChat).contains(text), 20000));
        Map<String, String> call = Host.backend().calls("addChat").get(sent);
        assertEquals("100001", call.get("loginId"));
        // Only that the message was tied to some video is checked, not which id the video carries.
        assertNotEquals("", call.get("videoId"));

        // After going back, chat() taps the second video in the course list that main still holds.
        footwork.onBackPressed();
        Activity setup = chat(main, "Reformer setup");
        RecyclerView setupChat = setup.findViewById(R.id.RecycleList);
        // The adapter must be set; an empty view would show no texts and let the absence check
        // below pass without reading the chat.
        assertTrue(setupChat.getAdapter() != null);
        assertFalse(Host.texts(setupChat).contains(text));
    }

    /**
     * A member signs out through My info and confirms the dialog, which restarts the app signed
     * out. A member with no courses then signs in and must see the products for sale, with no
     * purchase date. The course request must carry that member's id, 100002.
     */
    @Test
    public void aMemberWhoSignsOutTakesTheirCoursesAlongAndOneWithoutCoursesSeesTheCoursesForSale() {
        Activity main = myCourses(signIn(Host.mainScreen()));
        Host.tapDrawer(main, "My info");
        Host.settle(main, 3000);
        main.findViewById(R.id.logout_button).performClick();
        Host.settle(main, 2000);
        // The confirmation is a dialog, so the Yes button is searched for in the decor view of the
        // latest dialog's window.
        assertTrue(tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        // From here on only the activity that mainAfter returns is used; the old main is left
        // behind by the restart.
        Activity signedOut = Host.mainAfter(main);

        // Set after sign-out and before signIn, so the next login yields member 100002; the e-mail
        // property stays as member() set it.
        System.setProperty("fb.user.id", "100002"); // a member who bought nothing
        System.setProperty("fb.user.name", "Bella Lee");
        Activity other = signIn(signedOut);
        // myCourses is not used here: it waits for Reformer basics, which this member has not
        // bought.
        Host.tapDrawer(other, "My courses");
        Host.settle(other, 3000);
        MyVideoFragment page = fragment(other, MyVideoFragment.class);
        assertTrue(Host.runUntil(() -> Host.texts(page.getView()).contains("Advanced reformer"), 20000));
        // The for-sale list is a child fragment in product_fragment of MyVideoFragment, so it is
        // looked up through the child fragment manager.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.product_fragment) instanceof ProductListFragment2);
        assertFalse(Host.texts(page.getView()).contains("購買日期"));
        assertEquals("100002", Host.last("getVideoListByLoginId").get("loginId"));
    }

    /**
     * Sends a text, then has two photos posted to the same member's chat of the same video, then
     * sends another text. The two rows just before the last one must be image rows whose icon gets
     * a click listener.
     */
    @Test
    public void photosInTheCoachChatShowAsImagesThatEachOpen() {
        Activity footwork = footworkChat();
        RecyclerView list = footwork.findViewById(R.id.RecycleList);
        send(footwork, "My form?");
        assertTrue(Host.runUntil(() -> Host.texts(list).contains("My form?"), 20000));
        // Each photo is posted with the same login and the videoId of the last addChat, which was
        // My form?, so both land in this video's chat and not in another one.
        for (int i = 0; i < 2; i++) Host.sendPhoto("loginType", "FB", "loginId", "100001", "videoId", Host.last("addChat").get("videoId"));

        send(footwork, "Here they are");
        assertTrue(Host.runUntil(() -> Host.texts(list).contains("Here they are"), 20000));
        // No row may show the [Image] text, so photo rows must be drawn as pictures.
        assertFalse(Host.texts(list).contains("[Image]"));
        // The rows from count-3 to count-2 are the two photos, and count-1 is Here they are; for
        // example, with 6 rows, rows 3 and 4 are checked.
        for (int row = list.getAdapter().getItemCount() - 3; row < list.getAdapter().getItemCount() - 1; row++) {
            View photo = Host.row(list, row).findViewById(R.id.row_icon);
            assertTrue("row " + row, Host.runUntil(photo::hasOnClickListeners, 10000)); // a tap opens the photo
        }
    }

    /**
     * The timer must show elapsed time over the limit as m:ss. The 15-second poll covers the ten
     * seconds needed to reach 0:10, plus time for the text to update.
     */
    @Test
    public void theRecordingTimeShowsTenSecondsAs0_10() {
        Activity footwork = footworkChat();
        footwork.findViewById(R.id.recordImage).performClick();
        TextView time = footwork.findViewById(R.id.talkProgressBar);
        assertTrue(Host.runUntil(() -> "0:10 / 1:00".equals(time.getText().toString()), 15000));
        footwork.findViewById(R.id.recordImage).performClick(); // the user stops and drops the recording
    }

    /**
     * With the Facebook session ended, a text send and a voice send must each close the dialog
     * they opened once the send is over.
     */
    @Test
    public void sendingAfterTheSessionEndedLeavesNoLoadingDialogUp() {
        Activity footwork = footworkChat();
        LoginManager.getInstance().logOut(); // the Facebook session ends while the chat is open
        send(footwork, "Still there?");
        // The latest dialog is read right after the click, so it is the one this send opened;
        // after settling it must no longer be showing.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Host.settle(footwork, 2000);
        assertFalse(loading.isShowing());

        footwork.findViewById(R.id.recordImage).performClick(); // a voice message
        // 1.1 seconds of recording, which is also past the one-tap-a-second limit before the next
        // click.
        Host.runUntil(() -> false, 1100);
        footwork.findViewById(R.id.submitButton).performClick();
        android.app.Dialog sending = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Host.settle(footwork, 2000);
        assertFalse(sending.isShowing());
    }

    /**
     * Used by the chat tests, sometimes right after an earlier click; without the pause a second
     * send within a second would be ignored, and the test would wait for a message that never
     * comes.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.EditText)).setText(text);
        Host.runUntil(() -> false, 1100); // the app takes one tap a second
        chat.findViewById(R.id.submitButton).performClick();
    }

    /** A signed-in member's coach chat of the video "Footwork" of their course "Reformer basics". */
    private static Activity footworkChat() {
        Activity main = myCourses(signIn(Host.mainScreen()));
        assertTrue(tap(fragment(main, MyVideoFragment.class).getView(), "Reformer basics"));
        Host.settle(main, 3000);
        // Returns the chat activity, not main, so callers look up the chat's views in it.
        return chat(main, "Footwork");
    }

    /** Opens a video of the course shown and turns to its coach chat. */
    private static Activity chat(Activity main, String video) {
        // The course must already be open in main's OrderVideoListFragment, as it is after
        // Reformer basics was tapped.
        assertTrue(tap(fragment(main, OrderVideoListFragment.class).getView(), video));
        Activity player = Host.settle(main, 5000);
        assertTrue(player instanceof MyVideoItemView);
        // rightButton on the player opens the coach chat; settle is given the player because the
        // chat starts from it, and its result is taken as the chat activity.
        player.findViewById(R.id.rightButton).performClick();
        return Host.settle(player, 3000);
    }

    /** Signs in with the Facebook stand-in from the drawer's Login page; the app restarts with the member's menu. */
    static Activity signIn(Activity main) {
        Host.tapDrawer(main, "Login");
        Host.settle(main, 3000);
        // After this click the app restarts, so the main activity passed in must not be used
        // again; callers take the one that mainAfter returns.
        fragment(main, FacebookLoginFragment.class).getView().findViewById(R.id.login_button).performClick();
        return Host.mainAfter(main);
    }

    /** Opens "My courses" from the drawer and waits for the member's courses. */
    private static Activity myCourses(Activity main) {
        Host.tapDrawer(main, "My courses");
        Host.settle(main, 3000);
        // Waits for Reformer basics, which only member 100001 has bought, so this helper suits
        // that member only.
        assertTrue(Host.runUntil(() -> Host.texts(fragment(main, MyVideoFragment.class).getView()).contains("Reformer basics"), 20000));
        return main;
    }
}
