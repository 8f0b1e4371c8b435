/*
 * Drives the Shop page under Robolectric from the drawer, through a category tab's product list
 * and a product page, to its Buy button and into PaymentActivity, then checks what the backend
 * recorded and what the payment WebView loaded. Each test opens the shop with its own device id,
 * so backend calls can be told apart by their uuid. The path runs through openShop, listOf and buy
 * to get the checkout Intent, which Host.start launches; fillContact and, where needed, enterCard
 * fill the form, and paymentPage waits for the WebView. follow plays a link tap by calling the
 * WebView's client by hand, while link and get read the served HTML.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Host.click;
import static unnamed.Host.first;
import static unnamed.Host.last;
import static unnamed.Host.row;
import static unnamed.Host.type;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dralevan.SecondStage.MainActivity;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.dralevan.view.product.PaymentActivity;
import com.google.android.material.tabs.TabLayout;
import com.zenbetix.como.library.App;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Shop page's category lists and checkout from Buy to the billing stand-in's payment page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Runs before every test: static fields outlive a single test in the same JVM, so clearing
     * this cache makes each test load its products from the backend again.
     */
    @Before
    public void freshProcess() {
        App.newsStorage = null; // the product list cached in memory by an earlier run
    }

    @Test
    public void categoryListShowsItsProductsWithSpecialRegularAndNoPrice() {
        // openShop only returns once the tab strip lists Cakes, so the category tabs exist before
        // listOf taps one.
        MainActivity main = openShop("5b0a000000000015");
        RecyclerView list = listOf(main, "Cakes");
        assertEquals(3, list.getAdapter().getItemCount()); // Milk tea (Drinks) is left out
        // The expected text holds the name, the regular price and the special price, one per line,
        // in that order.
        assertEquals("  Chocolate cake\n  HKD 120.00\n  HKD 99.50\n", Host.texts(row(list, 0)));
        // ProductMarkPrice is the view that carries the regular price; the bitwise test picks
        // STRIKE_THRU_TEXT_FLAG out of the other paint flags.
        TextView marked = row(list, 0).findViewById(R.id.ProductMarkPrice);
        assertTrue((marked.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0); // the regular price struck through
        // A product with only a regular price shows a single price line and no marked price.
        assertEquals("  Cheesecake\n  HKD 150.00\n", Host.texts(row(list, 1)));
        // A product with no price shows its name alone.
        assertEquals("  Wedding cake\n", Host.texts(row(list, 2)));
        row(list, 2).performClick(); // a product without price has no Buy button
        // The product page appears asynchronously, so the test waits up to ten seconds for
        // buyButton to exist before it checks the button's visibility.
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.buyButton) != null, 10000));
        assertEquals(View.GONE, main.findViewById(R.id.buyButton).getVisibility());
        assertTrue(Host.screen(main).contains("Made to order: price on request."));
    }

    @Test
    public void aShopWhoseCatalogueIsNotSetUpOpensWithoutTabs() {
        Host.backend().setApp("com.dralevan.app", "config", "com.dralevan.newshop"); // its Shop names content the configuration lacks
        // The finally block puts the default config back even when an assertion fails, so later
        // tests see the usual shop.
        try {
            Host.device("5b0a00000000001b");
            MainActivity main = Host.mainScreen();
            Host.tapDrawer(main, "Shop");
            // The screen text is the failure message, so a timeout shows what was on screen
            // instead of the tabs.
            assertTrue(Host.screen(main), Host.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null, 10000));
            // The TabLayout is built but holds no tab at all.
            assertEquals(0, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        } finally {
            Host.backend().setApp("com.dralevan.app", "config", null);
        }
    }

    @Test
    public void validOrderIsRecordedOpensThePaymentPageAndThePayLinkShowsThanks() throws Exception {
        String device = "5b0a000000000016";
        MainActivity main = openShop(device);
        Intent buy = buy(main, listOf(main, "Cakes"), 1); // Cheesecake: name, phone and address required, delivery HKD 30
        // Host.start turns the recorded Intent into a running activity; the cast fails if Buy
        // started some other screen.
        PaymentActivity pay = (PaymentActivity) Host.start(buy);
        fillContact(pay, "Ann", "Lee", "91234567", "1 Queen's Road", "Central", "ann@example.com");
        pay.findViewById(R.id.submitButton).performClick();
        // paymentPage waits up to 30 seconds for the order round trip and the WebView's first
        // load.
        WebView web = paymentPage(pay);

        // last gives the newest createOrder call the backend recorded, as a map of its request
        // parameters.
        Map<String, String> order = last("createOrder");
        assertEquals("uuid", order.get("loginType"));
        assertEquals(device, order.get("uuid"));
        // cartJson carries the cart, customerInfo and shipping objects checked below.
        JSONObject cart = new JSONObject(order.get("cartJson"));
        // The Cheesecake row is sent as product id p2.
        assertEquals("p2", cart.getJSONArray("cart").getJSONObject(0).getString("productId"));
        assertEquals("Ann", cart.getJSONObject("customerInfo").getString("firstName"));
        assertEquals("91234567", cart.getJSONObject("customerInfo").getString("phone"));
        assertEquals("1 Queen's Road", cart.getJSONObject("shipping").getString("shippingAddress1"));
        // The order id comes from the setExpressCheckout call, and the loaded page must be the
        // backend's payPage for exactly that order.
        String orderId = last("setExpressCheckout").get("orderId");
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(Host.backend().baseUrl() + "?action=payPage&orderId=" + orderId, page);
        String html = get(page);
        // The total is the HKD 150.00 cheesecake plus HKD 30 delivery, which makes HKD 180.00.
        assertTrue(html, html.contains("HKD 180.00"));

        // Following the page's pay link lets the app's WebViewClient see the result URL, and it
        // reacts by showing the thanks dialog.
        follow(web, link(html, "pay"));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // The dialog's texts, its button label included, are compared in full.
        assertEquals("  感謝購買!\n  購買詳情已郵寄至閣下的電郵地址\n  完成\n", Host.texts(thanks.getWindow().getDecorView()));
        assertNull(pay.findViewById(R.id.content_frame3)); // the web page is taken away
        // Fetching the page again shows that the backend has marked the order paid.
        assertTrue(get(page).contains("Order paid"));
        // Confirming the dialog finishes PaymentActivity with PAYMENT_REQUEST_CODE as its result
        // code, which is then handed on to MainActivity.
        thanks.findViewById(R.id.positiveButton).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(ProductItemFragment.PAYMENT_REQUEST_CODE, shadowOf(pay).getResultCode());
        shadowOf(main).receiveResult(buy, shadowOf(pay).getResultCode(), null); // back on the product: its page closes
        // The product page leaves the back stack, so its entry count drops to zero.
        assertTrue(Host.runUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0, 10000));
    }

    @Test
    public void orderWithAnEmptyRequiredFieldOrABadEmailIsRefused() {
        String device = "5b0a000000000017";
        MainActivity main = openShop(device);
        PaymentActivity pay = (PaymentActivity) Host.start(buy(main, listOf(main, "Cakes"), 1));
        fillContact(pay, "Ann", "Lee", "", "1 Queen's Road", "Central", "ann@example.com"); // no phone
        pay.findViewById(R.id.submitButton).performClick();
        // A condition that never holds turns runUntil into a plain 1.5-second wait, which gives
        // the refusal dialog time to show.
        Host.runUntil(() -> false, 1500);
        assertTrue(Host.screen(pay).contains("Check your details"));
        // Dismissing the dialog clears the screen for the second attempt.
        ShadowDialog.getLatestDialog().dismiss();

        fillContact(pay, "Ann", "Lee", "91234567", "1 Queen's Road", "Central", "ann@example"); // e-mail without domain
        // The toast is raised inside fillContact, before any submit.
        assertEquals("Please check Email field", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.submitButton).performClick();
        Host.runUntil(() -> false, 1500);
        assertTrue(Host.screen(pay).contains("Check your details"));
        // No createOrder call carries this device's uuid, so neither refused attempt reached the
        // backend.
        for (Map<String, String> call : Host.backend().calls("createOrder")) assertFalse(device.equals(call.get("uuid")));
    }

    @Test
    public void cancelLinkShowsTheCancelMessageAndLeavesTheOrderUnpaid() throws Exception {
        MainActivity main = openShop("5b0a000000000018");
        PaymentActivity pay = (PaymentActivity) Host.start(buy(main, listOf(main, "Drinks"), 0)); // Milk tea: only the e-mail asked
        fillContact(pay, null, null, null, null, null, "bo@example.com");
        pay.findViewById(R.id.submitButton).performClick();
        WebView web = paymentPage(pay);
        String page = shadowOf(web).getLastLoadedUrl();

        // The cancel link leads the app's WebViewClient to the cancel message instead of the
        // thanks dialog.
        follow(web, link(get(page), "cancel"));
        assertTrue(Host.screen(pay).contains("Payment Canceled"));
        assertNull(pay.findViewById(R.id.content_frame3));
        // Unlike a payment, a cancel keeps PaymentActivity open.
        assertFalse(pay.isFinishing());
        // The backend keeps the order, now marked cancelled.
        assertTrue(get(page).contains("Order cancelled"));
    }

    @Test
    public void oneBackPressOnThePaymentSiteGoesBackOnePage() throws Exception {
        MainActivity main = openShop("5b0a00000000001a");
        PaymentActivity pay = (PaymentActivity) Host.start(buy(main, listOf(main, "Drinks"), 0));
        fillContact(pay, null, null, null, null, null, "di@example.com");
        pay.findViewById(R.id.submitButton).performClick();
        WebView web = paymentPage(pay);
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(page); // Robolectric's WebView keeps no history of its pages: the test keeps it
        for (String next : new String[]{page + "&step=2", page + "&step=3"}) { // two more pages of the billing site
            follow(web, next);
            shadowOf(web).pushEntryToHistory(next);
        }
        View.OnKeyListener keys = keyListener(web); // on a device the WebView hands its keys to it; Robolectric's WebView to nobody
        // A full press is a down event followed by an up event; together they must call goBack
        // only once.
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Half a second lets any work the listener posted run before the count is read.
        Host.runUntil(() -> false, 500);
        // With three pages in the history, one back press must step back one page, not two.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void cardOrderIsRefusedUntilTheCardPassesThenReachesThePaymentPage() {
        String device = "5b0a000000000019";
        MainActivity main = openShop(device);
        PaymentActivity pay = (PaymentActivity) Host.start(buy(main, listOf(main, "Gifts"), 1)); // Cake voucher: paid by card
        fillContact(pay, null, null, null, null, null, "cy@example.com");
        enterCard(pay, "4242 4242 4242 4241", "12/40", "123"); // fails the Luhn check
        // The card icon still shows the add drawable, so the card that failed was not accepted.
        assertEquals(R.drawable.add, shadowOf(((ImageView) pay.findViewById(R.id.payer_credit_card)).getDrawable()).getCreatedFromResId());
        pay.findViewById(R.id.submitButton).performClick();
        Host.runUntil(() -> false, 1500);
        assertTrue(Host.screen(pay).contains("Check the card details"));
        // The refusal happens on the device: no createOrder call carries this uuid.
        for (Map<String, String> call : Host.backend().calls("createOrder")) assertFalse(device.equals(call.get("uuid")));
        ShadowDialog.getLatestDialog().dismiss();

        // Only the last digit changes, and the number now passes, so the icon switches to
        // checked_icon.
        enterCard(pay, "4242 4242 4242 4242", "12/40", "123");
        assertEquals(R.drawable.checked_icon, shadowOf(((ImageView) pay.findViewById(R.id.payer_credit_card)).getDrawable()).getCreatedFromResId());
        pay.findViewById(R.id.submitButton).performClick();
        paymentPage(pay);
        assertEquals(device, last("createOrder").get("uuid"));
        // For this product cartJson names creditcard as the payment method.
        assertTrue(last("createOrder").get("cartJson").contains("\"paymentMethod\":\"creditcard\""));
    }

    // ---------------------------------------------------------------- the user's steps

    /** Starts the app on its own device id and taps Shop in the drawer. */
    private static MainActivity openShop(String deviceId) {
        // The device id set here is what the backend later sees as uuid.
        Host.device(deviceId);
        MainActivity main = Host.mainScreen();
        Host.tapDrawer(main, "Shop");
        // Waits up to 30 seconds for the tab strip to exist and to contain Cakes; the screen text
        // is the failure message.
        assertTrue(Host.screen(main), Host.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null && Host.texts(main.findViewById(R.id.sliding_tabs)).contains("Cakes"), 30000));
        return main;
    }

    /** Taps the category tab and switches its page to the list view; returns the list once loaded. */
    private static RecyclerView listOf(MainActivity main, String category) {
        // click looks up the tab by its text and taps it; false means no tab has that text.
        assertTrue(click(main.findViewById(R.id.sliding_tabs), category));
        ViewPager pager = main.findViewById(R.id.viewpager);
        // One second lets the pager settle on the tapped page.
        Host.runUntil(() -> false, 1000);
        // instantiateItem at the current position gives back the fragment of the page now showing,
        // whose view holds the list.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The list is filled after a load, so the wait lasts until its adapter has at least one
        // row.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000));
        page.findViewById(R.id.listview).performClick();
        Host.runUntil(() -> false, 1000);
        return list;
    }

    /** Opens the product of that row and taps Buy; returns the checkout the app starts. */
    private static Intent buy(MainActivity main, RecyclerView list, int index) {
        // Tapping the row opens the product page.
        row(list, index).performClick();
        // Buy must exist and be shown; isShown also needs every ancestor to be visible.
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.buyButton) != null && main.findViewById(R.id.buyButton).isShown(), 10000));
        Host.runUntil(() -> false, 1000);
        main.findViewById(R.id.buyButton).performClick();
        // Robolectric records a started activity instead of launching it, so the next recorded
        // Intent is the checkout.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Taps Contact, types the fields the form shows (null: a field the product does not ask) and goes back to the order. */
    private static void fillContact(PaymentActivity pay, String first, String last, String phone, String address1, String address2, String email) {
        // The 1.1-second waits before the form opens and after it closes keep its taps apart from
        // the ones around them.
        Host.runUntil(() -> false, 1100);
        pay.findViewById(R.id.payer_personal_field).performClick();
        // Every caller passes an e-mail, so email_edit being shown means the form is open.
        assertTrue(Host.runUntil(() -> pay.findViewById(R.id.email_edit) != null && pay.findViewById(R.id.email_edit).isShown(), 10000));
        type(pay, R.id.card_holder_name_edit, first);
        type(pay, R.id.card_holder_surname_edit, last);
        type(pay, R.id.card_phone_number_edit, phone);
        type(pay, R.id.address_1, address1);
        type(pay, R.id.address_2, address2);
        type(pay, R.id.email_edit, email);
        // Back closes the contact form and returns to the order.
        pay.onBackPressed();
        Host.runUntil(() -> false, 1100);
    }

    /** Taps the card icon, types the card into the dialog's form (number, MM/YY, CVC) and closes it with OK. */
    private static void enterCard(PaymentActivity pay, String number, String expiry, String cvc) {
        Host.runUntil(() -> false, 1100);
        pay.findViewById(R.id.payer_credit_card).performClick();
        Host.runUntil(() -> false, 500);
        // The card dialog is a DialogFragment tagged credit_dialog, and its AlertDialog holds the
        // form.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("credit_dialog")).getDialog();
        // first finds the first CreditCardForm among the dialog's views; its first three children
        // are used as the number, expiry and CVC fields.
        ViewGroup form = first(dialog.getWindow().getDecorView(), CreditCardForm.class);
        ((EditText) form.getChildAt(0)).setText(number);
        ((EditText) form.getChildAt(1)).setText(expiry);
        ((EditText) form.getChildAt(2)).setText(cvc);
        // OK hands the typed card to the checkout.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> false, 500);
    }

    /** Waits for the payment web page the checkout opens. */
    static WebView paymentPage(PaymentActivity pay) {
        // Needs the frame, a WebView inside it and a URL loaded in that WebView, so the caller can
        // read getLastLoadedUrl at once.
        assertTrue(Host.runUntil(() -> pay.findViewById(R.id.content_frame3) != null && first(pay.findViewById(R.id.content_frame3), WebView.class) != null
                && shadowOf(first(pay.findViewById(R.id.content_frame3), WebView.class)).getLastLoadedUrl() != null, 30000));
        return first(pay.findViewById(R.id.content_frame3), WebView.class);
    }

    /** What the WebView would do on a tap of the link: ask its client, load the page (the test's own call), report it finished. */
    static void follow(WebView web, String url) throws Exception {
        // Robolectric's WebView does not call its client itself, so each callback is called here
        // in the order a device would use.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the app lets the WebView load the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        // loadUrl only records the URL; the get that follows makes the backend serve it, as a real
        // load would.
        web.loadUrl(url);
        get(url);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // Half a second lets the client's reactions, such as a dialog, run.
        Host.runUntil(() -> false, 500);
    }

    /**
     * Reads the View's private OnKeyListener by reflection: mListenerInfo holds a ListenerInfo
     * object whose mOnKeyListener field is the listener set through setOnKeyListener. If no
     * listener was ever set, mListenerInfo is null and the read throws.
     */
    static View.OnKeyListener keyListener(View view) throws Exception {
        java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo"), keys;
        info.setAccessible(true);
        keys = info.getType().getDeclaredField("mOnKeyListener");
        keys.setAccessible(true);
        return (View.OnKeyListener) keys.get(info.get(view));
    }

    /**
     * Needs the id and href attributes next to each other in that order, as in id="pay"
     * href="..."; the whole HTML is the failure message when nothing matches.
     */
    static String link(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /**
     * Fetches the URL with a plain HTTP GET and decodes the body as UTF-8; try-with-resources
     * closes the stream.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
