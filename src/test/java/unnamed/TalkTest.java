/*
 * Exercises the chat features from the main screen: the chat page opened from the drawer, the talk
 * dialog behind the toolbar's talk icon, push messages handed straight to the Firebase messaging
 * service, and token registration. The backend records every call with its parameters, and
 * callsFrom filters them by device uuid so the tests can check what the app sent. Before a test
 * the backend can put a message into one device's thread with reply. freshProcess clears the
 * shared statics first, and settleScreen lets queued work finish afterwards.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbetix.como.library.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat page, the toolbar talk dialog and push messages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    /** A new process: the chat statics start empty (Robolectric keeps them from earlier tests). */
    @Before
    public void freshProcess() {
        App.chatAdapter = null;
        App.chatMessages = null;
        App.talkViewDialog = null;
        App.pendingUser = null;
        App.sessionUser = null;
        // Resetting the notification id and the badge count makes each test's notifications start
        // from zero.
        MyFirebaseMessagingService.notificationId = 0;
        NotificationReceiver.badgeCount = 0;
    }

    /** Lets the screen finish what it has queued, so that nothing of this test's screen runs in the next one. */
    @After
    public void settleScreen() {
        Host.runUntil(() -> false, 2000); // answers still on their way (a photo upload) land in this test
    }

    @Test
    public void chatPageShowsThisDevicesMessages() {
        // Both devices get a message, but only the thread of this page's device may appear.
        Host.backend().reply("talk-show", "Your cake is ready");
        Host.backend().reply("talk-other", "Not for you");
        Activity main = openChat("talk-show");

        assertTrue(Host.runUntil(() -> chatText(main).contains("Your cake is ready"), 20000));
        String chat = chatText(main);
        assertTrue(chat, chat.contains("Welcome to our chat"));                                 // the page's header
        assertTrue(chat, chat.contains("Welcome! Send us a message and we will answer soon.")); // the thread's first message
        assertFalse(chat, chat.contains("Not for you"));
        // getChat identifies the device by uuid, with loginType uuid.
        Map<String, String> getChat = Host.last("getChat");
        assertEquals("talk-show", getChat.get("uuid"));
        assertEquals("uuid", getChat.get("loginType"));
    }

    @Test
    public void sendsTypedTextButNotAnEmptyMessage() {
        Activity main = openChat("talk-send");
        View page = talkPage(main).getView();

        // Submitting with the field still empty.
        page.findViewById(R.id.submitButton).performClick();
        // The pause lets the toast appear and keeps the next tap more than a second away.
        pause();
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());
        // The empty message never reaches the backend.
        assertTrue(callsFrom("addChat", "talk-send").isEmpty());

        ((EditText) page.findViewById(R.id.EditText)).setText("Two cakes please");
        page.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.runUntil(() -> chatText(main).contains("Two cakes please"), 30000));
        Map<String, String> sent = last(callsFrom("addChat", "talk-send"));
        assertEquals("Two cakes please", sent.get("MessageEditText"));
        // NavigationName records the page the message was sent from.
        assertEquals("@nav_chat", sent.get("NavigationName"));
        // The input field is cleared after a send.
        assertEquals("", ((EditText) page.findViewById(R.id.EditText)).getText().toString());
    }

    @Test
    public void cameraPhotoIsSentAndShownAsImageRow() throws Exception {
        // The package manager reports a camera before the photo icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Activity main = openChat("talk-photo");
        talkPage(main).getView().findViewById(R.id.feedImage).performClick();

        // The tap starts the camera for a result, which Robolectric records instead of launching.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file the camera is to write through EXTRA_OUTPUT.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(AppUtils.getRealPathFromUri(main, output)); // the camera app writes its photo there
        // The folder may not exist yet in the test file system.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 64 by 48 JPEG is written at that path as the captured photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK hands control back to the app, which then reads and sends the file.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(Host.runUntil(() -> !callsFrom("addChat", "talk-photo").isEmpty(), 30000));
        // The addChat call carries inbound.jpg as its image.
        assertEquals("inbound.jpg", last(callsFrom("addChat", "talk-photo")).get("image"));
        assertTrue(Host.runUntil(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(Host.runUntil(() -> { // the reloaded list ends with the photo's row
            RecyclerView list = talkPage(main).getView().findViewById(R.id.RecycleList);
            // findViewByPosition returns null while the last row is not laid out, so the condition
            // keeps polling.
            View lastRow = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            return lastRow != null && lastRow.findViewById(R.id.row_icon) != null && lastRow.findViewById(R.id.row_icon).isShown();
        }, 20000));
    }

    @Test
    public void eachPhotoRowOfTheChatOpensOnATap() {
        // Two photo messages are put into the device's thread before the app starts; the
        // parameters after the first are key and value pairs.
        for (int i = 0; i < 2; i++) Host.sendPhoto("uuid", "talk-photos", "loginType", "uuid");
        Host.device("talk-photos");
        Activity main = Host.mainScreen();
        Host.tapDrawer(main, "Chat");
        assertTrue(Host.runUntil(() -> talkPage(main) != null && chatList(main).getAdapter() != null, 30000));
        RecyclerView list = chatList(main);
        // Only the last two rows are checked, the photos just sent.
        for (int row = list.getAdapter().getItemCount() - 2; row < list.getAdapter().getItemCount(); row++) {
            View photo = Host.row(list, row).findViewById(R.id.row_icon);
            // Polls each photo view until a click listener is bound to it.
            assertTrue("row " + row, Host.runUntil(photo::hasOnClickListeners, 10000));
        }
    }

    @Test
    public void toolbarTalkIconOpensTheConversationAndSendsFromIt() {
        Host.backend().reply("talk-dialog", "Ask us anything");
        Host.device("talk-dialog");
        Activity main = Host.mainScreen();
        // The icon must be shown and App.talkViewDialog set before the tap can open the dialog.
        assertTrue(Host.runUntil(() -> isShown(main.findViewById(R.id.talk)) && App.talkViewDialog != null, 30000));

        main.findViewById(R.id.talk).performClick();
        assertTrue(Host.runUntil(() -> dialogText(main).contains("Ask us anything"), 20000));
        // talkDialog finds the fragment tagged talk, and only while its dialog is showing.
        View dialog = talkDialog(main).getView();
        ((EditText) dialog.findViewById(R.id.EditText)).setText("Is the shop open today?");
        dialog.findViewById(R.id.submitButton).performClick();

        assertTrue(Host.runUntil(() -> dialogText(main).contains("Is the shop open today?"), 30000));
        // The message typed in the dialog is sent as an addChat call from this device.
        assertEquals("Is the shop open today?", last(callsFrom("addChat", "talk-dialog")).get("MessageEditText"));

        talkDialog(main).dismiss();
        Host.tapDrawer(main, "Chat");                             // on the chat page itself the icon gives the page's info
        main.findViewById(R.id.talk).performClick();
        // The latest dialog is the info box the icon opened.
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // It must be the platform AlertDialog, not the talk dialog fragment, and it must be
        // showing.
        assertTrue(info instanceof android.app.AlertDialog && info.isShowing());
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains("Info"));
        assertTrue(Host.texts(info.getWindow().getDecorView()).contains("Welcome to our chat"));
    }

    @Test
    public void pushRaisesNotificationClearedByOpeningChatAndReloadsOpenChat() {
        Host.device("talk-push");
        Activity main = Host.mainScreen();
        // Waits for the main screen to set App.chatAdapter before any push arrives.
        assertTrue(Host.runUntil(() -> App.chatAdapter != null, 30000));

        Host.backend().reply("talk-push", "Your order has shipped");
        push("Shop", "Your order has shipped");
        List<Notification> shown = notifications();
        // Exactly one notification, with the push's title and body.
        assertEquals(1, shown.size());
        assertEquals("Shop", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order has shipped", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        Host.tapDrawer(main, "Chat");
        assertTrue(Host.runUntil(() -> chatText(main).contains("Your order has shipped"), 20000));
        // Opening the chat page removes the notification.
        assertTrue(notifications().isEmpty());

        Host.backend().reply("talk-push", "It arrives tomorrow");
        // A push without a title while the chat is open makes the list reload and show the new
        // message.
        push(null, "It arrives tomorrow");
        assertTrue(Host.runUntil(() -> chatText(main).contains("It arrives tomorrow"), 20000));
    }

    @Test
    public void noNotificationWhenSwitchedOffInSettings() {
        Host.device("talk-quiet");
        Activity main = Host.mainScreen();
        Host.tapDrawer(main, "Settings");
        // Waits for the Settings page to finish building before its switch is read.
        Host.settle(main, 6000);
        View toggle = main.findViewById(R.id.switch1);
        // Notifications start switched on.
        assertTrue(((android.widget.Switch) toggle).isChecked());
        // One tap switches them off.
        toggle.performClick();

        push("Shop", "A quiet message");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsSentToTheBackend() {
        Host.device("talk-token");
        // create runs the service's onCreate, as the system does before it delivers a token.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-talk-1");

        // The token goes to the backend as a regFCM call from this device.
        assertTrue(Host.runUntil(() -> !callsFrom("regFCM", "talk-token").isEmpty(), 20000));
        Map<String, String> reg = last(callsFrom("regFCM", "talk-token"));
        assertEquals("token-talk-1", reg.get("token"));
        assertEquals("com.dralevan.app", reg.get("appId"));
        // Mode 0 is MODE_PRIVATE, the same file the app writes.
        android.content.SharedPreferences prefs = service.getSharedPreferences(service.getString(R.string.KEY), 0);
        // FM_register becomes true only after registration completes, so the test polls for it.
        assertTrue(Host.runUntil(() -> prefs.getBoolean("FM_register", false), 20000));
        assertEquals("token-talk-1", prefs.getString("registration_id", null));
    }

    @Test
    public void aDataOnlyPushRaisesNoNotification() {
        Host.device("talk-data");
        Bundle bundle = new Bundle(); // FCM data message: no notification part
        // Each push gets its own message id from nanoTime.
        bundle.putString("google.message_id", "msg-" + System.nanoTime());
        bundle.putString("chat", "updated");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void afterLeavingTheAppAndComingBackAPushReloadsTheChatAsBefore() {
        Host.device("talk-return");
        Activity main = Host.mainScreen();
        assertTrue(Host.runUntil(() -> App.chatAdapter != null, 30000));
        // Counts the getChat reloads one push causes before the user leaves.
        int reloads = reloadsOnPush("talk-return");
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (int i = 0; i < 2; i++) { // the user leaves the app and comes back
            // Stop, restart and start is what the system calls when the user leaves and comes
            // back.
            device.callActivityOnStop(main);
            device.callActivityOnRestart(main);
            device.callActivityOnStart(main);
        }
        // After two returns the same push still causes the same number of getChat calls.
        assertEquals(reloads, reloadsOnPush("talk-return"));
    }

    @Test
    public void onAChatPageThatIsTheFirstTabTheIconGivesThePagesInfo() {
        // Switches to a config whose first tab is the chat page; finally puts the default config
        // back.
        Host.backend().setApp("com.dralevan.app", "config", "com.dralevan.chattab");
        try {
            Host.device("talk-first");
            Activity main = Host.mainScreen();
            assertTrue(Host.runUntil(() -> isShown(main.findViewById(R.id.talk)), 30000));
            main.findViewById(R.id.talk).performClick();
            android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(info instanceof android.app.AlertDialog && info.isShowing());
            assertTrue(Host.texts(info.getWindow().getDecorView()).contains("Welcome to our chat"));
        } finally {
            Host.backend().setApp("com.dralevan.app", "config", null);
        }
    }

    // ---------------------------------------------------------------- the host's part and what the user sees

    /** FCM hands the app's service a notification message (title may be absent). */
    private static void push(String title, String body) {
        // Builds the bundle a notification message from FCM carries.
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "msg-" + System.nanoTime());
        // gcm.notification.e set to 1 marks the bundle as holding a notification part.
        bundle.putString("gcm.notification.e", "1");
        if (title != null) bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        // Each push gets a freshly created service, as on a device where the system may start it
        // anew.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /** How many times the chat loads again when a push message comes in. */
    private static int reloadsOnPush(String uuid) {
        // The getChat calls from this device before the push.
        int before = callsFrom("getChat", uuid).size();
        push("Shop", "A new message");
        // Three seconds give any reload time to reach the backend.
        Host.runUntil(() -> false, 3000);
        // The difference is the number of reloads this one push caused.
        return callsFrom("getChat", uuid).size() - before;
    }

    private static List<Notification> notifications() {
        // Robolectric's NotificationManager keeps every notification posted and not cancelled.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Launches the app and taps the drawer's Chat item; returns when the chat list shows. */
    private static Activity openChat(String deviceId) {
        Host.device(deviceId);
        Activity main = Host.mainScreen();
        Host.tapDrawer(main, "Chat");
        // The thread's first message starts with Welcome!, so its showing means the chat has
        // loaded.
        assertTrue(Host.runUntil(() -> talkPage(main) != null && chatText(main).contains("Welcome!"), 30000));
        return main;
    }

    /**
     * Returns the first TalkFragment that has a view, or null while the page is not built.
     */
    private static TalkFragment talkPage(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof TalkFragment && f.getView() != null) return (TalkFragment) f;
        return null;
    }

    private static TalkViewDialog talkDialog(Activity main) {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("talk");
        // Returns the dialog only while it is showing and null otherwise, so the polling helpers
        // treat a closed dialog as showing nothing.
        return f instanceof TalkViewDialog && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing() ? (TalkViewDialog) f : null;
    }

    private static RecyclerView chatList(Activity main) {
        return talkPage(main).getView().findViewById(R.id.RecycleList);
    }

    private static String chatText(Activity main) {
        TalkFragment page = talkPage(main);
        // An empty string while the page is missing lets polling conditions keep waiting instead
        // of throwing.
        return page == null ? "" : Host.texts(page.getView().findViewById(R.id.RecycleList));
    }

    private static String dialogText(Activity main) {
        TalkViewDialog dialog = talkDialog(main);
        return dialog == null || dialog.getView() == null ? "" : Host.texts(dialog.getView().findViewById(R.id.RecycleList));
    }

    private static boolean isShown(View v) { return v != null && v.isShown(); }

    /**
     * Keeps only the calls to that action whose uuid equals the given device id, in recorded
     * order.
     */
    private static List<Map<String, String>> callsFrom(String action, String uuid) {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        for (Map<String, String> c : Host.backend().calls(action)) if (uuid.equals(c.get("uuid"))) out.add(c);
        return out;
    }

    private static <T> T last(List<T> list) {
        // Fails with a clear message instead of an index error when nothing was recorded.
        assertFalse("no such call", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** The user waits a moment (the app ignores a second tap within a second). */
    private static void pause() {
        // Advances the main looper's clock by 1.5 seconds and runs whatever falls due in that
        // time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }
}
