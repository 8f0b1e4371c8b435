/*
 * Tests the drawer's configured pages under Robolectric. It covers the Contact list and the
 * intents its rows start, the Locations list and a store's map page with its call button, web
 * pages (language, refresh, file input, JavaScript bridge, back key), and the Settings page's
 * language buttons and push switch. Robolectric records started activities instead of running
 * them, so tests read getNextStartedActivity and answer with receiveResult. install and
 * installDialer register activities and intent filters on the shadow package manager, and current
 * finds the single resumed MainActivity after a language change rebuilds it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.find;
import static unnamed.Host.first;
import static unnamed.Host.mainScreen;
import static unnamed.Host.page;
import static unnamed.Host.tapDrawer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralevan.SecondStage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact page, the store list and map, a configured web page, and Settings. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void contactPageListsConfigRowsAndPhoneRowDialsItsNumber() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Contact");
        ListView list = (ListView) page(main).getView();
        String rows = Host.texts(list);
        for (String row : new String[] {"Call us", "Email", "Website", "WhatsApp", "Facebook", "Instagram", "LINE"}) assertTrue(rows, rows.contains(row));
        // As with the store's call button below, a dial only starts once an app that handles tel:
        // is installed.
        installDialer();
        tapListRow(list, "Call us");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85221234567", dial.getDataString());
    }

    @Test
    public void storeListShowsConfigStoresAndAStoreShowsItsNameAndACallButtonThatDials() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Locations");
        ListView list = (ListView) page(main).getView();
        String rows = Host.texts(list);
        for (String row : new String[] {"Central shop", "1 Queen's Road Central", "+85221234567", "Mong Kok shop", "12 Nathan Road", "+85223456780"}) assertTrue(rows, rows.contains(row));
        tapListRow(list, "Mong Kok shop");
        // A condition that never holds makes this a plain three-second wait for the store page to
        // replace the list.
        Host.runUntil(() -> false, 3000);
        Fragment store = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(store), store instanceof LocationMapFragment);
        String screen = Host.texts(store.getView());
        assertTrue(screen, screen.contains("Mong Kok shop"));
        TextView call = store.getView().findViewById(R.id.moreButton);
        assertEquals("Call", call.getText().toString());
        call.performClick();
        // With no app for the dial intent, the press starts nothing.
        assertNull("no phone app: nothing starts", shadowOf(main).getNextStartedActivity());
        // More than a second passes before the next press, because the buttons take one tap a
        // second.
        Host.runUntil(() -> false, 1200);
        installDialer();
        call.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+85223456780", dial.getDataString());
    }

    @Test
    public void storeWithoutAPhoneNumberShowsItsPageWithoutACallButton() {
        MainActivity main = mainScreen();
        ((java.util.Map<?, ?>) com.zenbetix.como.library.App.adConfig.getStore("c_location").getLocations().get(1)).remove(StoreInfoMap.PHONE_NUMBER_KEY);
        tapDrawer(main, "Locations");
        tapListRow((ListView) page(main).getView(), "Mong Kok shop");
        Host.runUntil(() -> false, 3000);
        Fragment store = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(store), store instanceof LocationMapFragment && Host.texts(store.getView()).contains("12 Nathan Road"));
        // Without a number the call button is gone, not just disabled.
        assertEquals(View.GONE, store.getView().findViewById(R.id.moreButton).getVisibility());
    }

    @Test
    public void webPageLoadsTheConfigUrlOfTheChosenLanguage() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Settings");
        find(page(main).getView(), "\u4e2d\u6587").performClick();
        // Changing the language rebuilds the activity, so the new one is looked up with current.
        Activity zh = current();
        Host.runUntil(() -> false, 3000);
        tapDrawer(zh, "\u95dc\u65bc\u6211\u5011");
        android.webkit.WebView web = first(page(zh).getView(), android.webkit.WebView.class);
        // The loaded URL is the config URL for the chosen language, here the _zh page.
        assertEquals(Host.backend().baseUrl().replaceFirst("/api$", "") + "/static/about_zh.html", shadowOf(web).getLastLoadedUrl());
        // pull to refresh: SwipeRefreshLayout calls its listener when the spinner's view animation ends, which needs drawn frames Robolectric doesn't draw
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) page(zh)).onRefresh();
        // Calling the refresh listener reloads the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void settingsLanguageButtonRebuildsTheScreenInThatLanguageAndPushOffIsStored() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Settings");
        View settings = page(main).getView();
        // Settings shows the app version.
        assertTrue(Host.texts(settings).contains("v1.0"));
        find(settings, "English").performClick();
        // Choosing the language already in use keeps the same activity.
        assertTrue("the current language keeps the screen", current() == main);
        android.widget.Switch push = first(settings, android.widget.Switch.class);
        assertTrue(push.isChecked());
        push.performClick();
        // Turning the switch off stores false under notification in the preferences named by the
        // KEY string; the default of true makes a missing entry fail the check.
        assertEquals(false, main.getSharedPreferences(main.getString(R.string.KEY), 0).getBoolean("notification", true));
        find(settings, "\u4e2d\u6587").performClick();
        Activity rebuilt = current();
        Host.runUntil(() -> false, 3000);
        assertTrue(rebuilt != main);
        String screen = Host.texts(page(rebuilt).getView());
        assertTrue(screen, screen.contains("\u8a9e\u8a00") && screen.contains("\u901a\u77e5"));
        // The stored switch state carries over to the rebuilt screen.
        assertEquals(false, first(page(rebuilt).getView(), android.widget.Switch.class).isChecked());
    }

    @Test
    public void contactRowsOpenEmailLineInstagramFacebookWithoutItsAppAndTheInAppWebPage() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Contact");
        ListView list = (ListView) page(main).getView();
        tapListRow(list, "Email");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Email goes out as a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tapListRow(list, "LINE");
        // LINE starts a view intent on the line scheme.
        assertEquals("line://ti/p/~exampleid", shadowOf(main).getNextStartedActivity().getDataString());
        // a device with Instagram and a browser but no Facebook app
        shadowOf(main.getApplication()).checkActivities(true);
        install(new android.content.ComponentName("com.instagram.android", "com.instagram.mainactivity.MainActivity"), Intent.ACTION_VIEW, "http");
        install(new android.content.ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), Intent.ACTION_VIEW, "https");
        tapListRow(list, "Instagram");
        Intent insta = shadowOf(main).getNextStartedActivity();
        // Instagram is installed, so its intent is aimed at its package.
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("http://instagram.com/_u/example", insta.getDataString());
        tapListRow(list, "Facebook");
        Intent facebook = shadowOf(main).getNextStartedActivity();
        // No Facebook app: the intent names no package and goes to any https viewer, here the
        // browser.
        assertNull(facebook.getPackage());
        assertEquals("https://facebook.com/example", facebook.getDataString());
        // Turns the check off again so later starts need no registered handler.
        shadowOf(main.getApplication()).checkActivities(false);
        tapListRow(list, "Website");
        // Website opens an in-app WebViewFragment, not an outside intent.
        Host.runUntil(() -> false, 2000);
        Fragment web = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(web), web instanceof WebViewFragment);
        assertEquals(Host.backend().baseUrl().replaceFirst("/api$", "") + "/static/contact_en.html",
                shadowOf(first(web.getView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void webPageUploadsAPhotoFromTheCameraThroughTheFileProviderOrAFileFromTheChooser() {
        MainActivity main = mainScreen();
        tapDrawer(main, "About");
        android.webkit.WebView web = first(page(main).getView(), android.webkit.WebView.class);
        java.util.List<android.net.Uri[]> picked = new java.util.ArrayList<>();
        // A camera app is installed so that Take Picture starts the capture intent.
        install(new android.content.ComponentName("com.android.camera", "com.android.camera.Camera"), android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
        // picked::add records each array that the chrome client hands back to the page.
        androidx.appcompat.app.AlertDialog dialog = chooseFile(web, picked::add);
        String items = Host.texts(dialog.getWindow().getDecorView());
        assertTrue(items, items.contains("Take Picture"));
        tapListRow(dialog.getListView(), "Take Picture \u62cd\u7167");
        Host.runUntil(() -> false, 500);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo URI comes from the app's FileProvider and points at camera_image.jpg under
        // Pictures.
        assertEquals("content://com.dralevan.app.provider/external_files/Pictures/camera_image.jpg", photo.toString());
        // The camera result carries no data; the app answers the page with the URI it created
        // before starting the camera.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, picked.get(0)[0]);

        dialog = chooseFile(web, picked::add);
        tapListRow(dialog.getListView(), "File Chooser \u6587\u4ef6\u9078\u64c7\u5668");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        android.net.Uri file = android.net.Uri.parse("content://media/external/images/media/7");
        // The chooser's result holds the picked file in its data, which reaches the page as the
        // second answer.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get(1)[0]);
    }

    @Test
    public void webPageBridgeShowsToastsAndHandsAPickedPhotoBackToThePage() {
        MainActivity main = mainScreen();
        tapDrawer(main, "About");
        android.webkit.WebView web = first(page(main).getView(), android.webkit.WebView.class);
        // The bridge is the object the page sees as Android in JavaScript.
        GeneralWebFragment.AndroidBridge bridge = (GeneralWebFragment.AndroidBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.showToast("Saved");
        assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Registers MediaStandIn for the media authority so that the app's query for the picked
        // image's path is answered.
        org.robolectric.Robolectric.setupContentProvider(MediaStandIn.class, "media");
        bridge.choosePhoto();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The path reaches the page as a setFilePath call with slashes escaped as \/; media id 7
        // becomes /sdcard/DCIM/7.jpg.
        assertEquals("setFilePath(\"\\/sdcard\\/DCIM\\/7.jpg\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void webPageGetsAPickedPhotoWhoseNameHasAQuoteAsOneString() {
        MainActivity main = mainScreen();
        tapDrawer(main, "About");
        android.webkit.WebView web = first(page(main).getView(), android.webkit.WebView.class);
        org.robolectric.Robolectric.setupContentProvider(MediaStandIn.class, "media");
        ((GeneralWebFragment.AndroidBridge) shadowOf(web).getJavascriptInterface("Android")).choosePhoto();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/Tom's cake")));
        // The single quote stays inside the double-quoted argument, so the page gets one string.
        assertEquals("setFilePath(\"\\/sdcard\\/DCIM\\/Tom's cake.jpg\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void webPageFileInputIsAnsweredOnADeviceWithoutACameraApp() {
        MainActivity main = mainScreen();
        tapDrawer(main, "About");
        android.webkit.WebView web = first(page(main).getView(), android.webkit.WebView.class);
        java.util.List<android.net.Uri[]> picked = new java.util.ArrayList<>();
        // No camera app is installed in this test.
        tapListRow(chooseFile(web, picked::add).getListView(), "Take Picture \u62cd\u7167");
        Host.runUntil(() -> false, 500);
        assertEquals(1, picked.size());
        // The callback still gets exactly one answer, an empty array, so the page's file input is
        // not left waiting.
        assertEquals(0, picked.get(0).length);
    }

    @Test
    public void backKeyOnAWebPageWithHistoryGoesBackOnePage() {
        MainActivity main = mainScreen();
        tapDrawer(main, "Contact");
        tapListRow((ListView) page(main).getView(), "Website");
        Host.runUntil(() -> false, 2000);
        android.webkit.WebView web = first(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), android.webkit.WebView.class);
        // Tells the shadow WebView it has history to go back to.
        shadowOf(web).setCanGoBack(true);
        // a press: the key goes down and up (View hands both to its key listener; Robolectric's WebView does not pass them on)
        View.OnKeyListener keys = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            keys.onKey(web, android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        Host.runUntil(() -> false, 300);
        // One press, down then up, goes back exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /** The device's media store: the file path of a picked image. */
    public static class MediaStandIn extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row with a _data column holding /sdcard/DCIM/ plus the URI's
         * last path segment plus .jpg, whatever the projection or selection.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert returns null, and delete and update change nothing.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    // ---- helpers: what a user does on the screen ----

    /** The resumed main screen (a recreated activity is a new object). */
    static MainActivity current() {
        // A one-second wait lets a pending recreate finish before the resumed activities are
        // listed.
        Host.runUntil(() -> false, 1000);
        java.util.List<MainActivity> resumed = new java.util.ArrayList<>();
        for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) if (a instanceof MainActivity) resumed.add((MainActivity) a);
        // Exactly one resumed MainActivity must exist, so a half-finished rebuild fails here.
        assertEquals(1, resumed.size());
        return resumed.get(0);
    }

    static void tapListRow(ListView list, String text) {
        // Only laid-out children are searched, so the row must be on screen; its adapter position
        // is the first visible position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + Host.texts(list));
    }

    /** A device with a phone app that answers the dial intent. */
    static void installDialer() {
        install(new android.content.ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), Intent.ACTION_DIAL, "tel");
    }

    /** A device with an app whose activity answers this action (for URIs of this scheme, if given). */
    static void install(android.content.ComponentName activity, String action, String scheme) {
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        // Implicit startActivity intents carry CATEGORY_DEFAULT and only match filters that list
        // it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null scheme no data scheme is added, as for the camera capture intent, which
        // carries no data URI.
        if (scheme != null) filter.addDataScheme(scheme);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // The component is added only once, however many filters are installed for it.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** The page's file input: the WebView asks its chrome client for files; returns the dialog the app shows. */
    static androidx.appcompat.app.AlertDialog chooseFile(android.webkit.WebView web, android.webkit.ValueCallback<android.net.Uri[]> picked) {
        // Calls the app's chrome client directly with null FileChooserParams, as the WebView would
        // for a page's file input.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked, null);
        // A short wait for the app's dialog to appear before taking the latest dialog.
        Host.runUntil(() -> false, 300);
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
