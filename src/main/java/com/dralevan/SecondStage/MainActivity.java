/*
 * Hosts the app's main screen. onCreate reads a locally stored configuration, copies its parts
 * into static fields on App, and then builds one of two navigation styles: a side drawer for
 * layout "0" or a bottom tab strip for layout "1". During setup, four parallel lists (action type,
 * view, content and name) are filled in menu order and handed to PageAdapter or TabPagerAdapter,
 * so drawer identifiers, tab indexes and pager positions share one numbering. The page-change
 * listener, selectTab and onBackPressed keep the toolbar title, tab colours, drawer selection and
 * selectedTab in step, while onNavigate stacks extra fragments above the pager. A toolbar chat
 * item, a local-broadcast receiver and LoadChatTask results feed chat state that is shared through
 * App.
 */
package com.dralevan.SecondStage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenbetix.como.library.App;
import com.google.android.gms.maps.SupportMapFragment;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ChatAdapter;
import unnamed.ColorUtils;
import unnamed.DividerItem;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import unnamed.GeneralWebFragment;
import unnamed.HistoryChatAdapter;
import unnamed.LoadChatTask;
import unnamed.LoadingDialog;
import unnamed.LoadingDialog2;
import unnamed.LocationMapFragment;
import unnamed.LoginSession;
import unnamed.MenuConfig;
import unnamed.NavigationListener;
import unnamed.PageAdapter;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import unnamed.R;
import unnamed.RegisterFragment;
import unnamed.ResultCallback;
import unnamed.SectionItem;
import unnamed.SelectionListener;
import unnamed.SplashTask;
import unnamed.StateSaver;
import unnamed.TabPagerAdapter;
import unnamed.TalkFragment;
import unnamed.TalkViewDialog;
import unnamed.ThemeColors;
import unnamed.WebViewFragment;

/**
 * Implements TabContentFactory so TabHost tabs can exist without real content, since the pager
 * shows the pages. SwipeOutListener receives the pager's edge swipes, ResultCallback receives
 * chat-loading results, NavigationListener lets pages push fragments through onNavigate, and
 * SelectionListener lets other components jump the pager to a position.
 */
public class MainActivity extends BaseActivity implements TabHost.TabContentFactory, CustomViewPager.SwipeOutListener,ResultCallback,NavigationListener,SelectionListener {

    /**
     * Used as the log tag and as an event category in trackEvent calls. getSimpleName makes it
     * "MainActivity" for this class, or the subclass name if the class is extended.
     */
    public String tag =getClass().getSimpleName();

    /**
     * Alias of this, set in onCreate. The page-change listener reads it to find the focused view
     * when hiding the soft keyboard.
     */
    Activity activity;
    /**
     * When false, onCreate installs a touch listener on the tab scroller that consumes every
     * event. It starts true and nothing here changes it, so the strip scrolls normally.
     */
    private boolean tabTouchEnabled = true;

    private TextView titleView;
    private HorizontalScrollView tabScroll;
    /**
     * Horizontal offset computed by scrollToTab and read later by a delayed runnable. When two
     * scrolls are queued close together, both runnables use the latest value.
     */
    private int scrollTarget;

    /**
     * Only one of the two adapters is created, chosen by config.getAppLayout(): TabPagerAdapter
     * for "1" and PageAdapter for "0". Code that casts viewPager.getAdapter() depends on the
     * layout matching the cast.
     */
    private TabPagerAdapter pagerAdapter;
    private PageAdapter legacyPagerAdapter;
    private CustomViewPager viewPager;
    /**
     * Set to this in onCreate. It is passed to TabPagerAdapter so tab pages can call back into
     * onNavigate, and the drawer's special item uses it too.
     */
    private NavigationListener fragmentHost;

    private TabHost tabHost;

    /**
     * A LinkedHashMap keyed by the index as a string keeps insertion order. Tabs are therefore
     * added in index order, and tabAdapter.getItem(i) describes the tab at child i of the tab
     * widget.
     */
    private HashMap<String, TabItem> tabItems;
    private ArrayAdapter<TabItem> tabAdapter;
    private LoadChatTask talkTask;

    /**
     * These are compile-time constants, so they can serve as case labels against the layout string
     * from config.
     */
    private final String modeZero = "0";
    private final String modeThree = "3";
    private final String modeOne = "1";
    private String modeTwo = "2";
    private DrawerBuilder drawer;

    /**
     * Drawer icons for the one app id whose drawer uses bundled icons, indexed by menu position.
     * The before-login list must have at most 8 items, or iconPool[i] throws; that exception is
     * caught at the end of onCreate, which then finishes the activity.
     */
    private int[] drawerIconsLoggedOut = new int[]{
            R.drawable.menu_news,
            R.drawable.menu_abouttutor,
            R.drawable.menu_aboutrf,
            R.drawable.menu_video,
            R.drawable.myvideo,
            R.drawable.menu_course,
            R.drawable.menu_login,
            R.drawable.ic_settings_black_48dp
    };

    /**
     * The after-login counterpart of the array above, holding 10 entries. The after-login menu
     * list for that app id must therefore have no more than 10 items.
     */
    private int[] drawerIconsLoggedIn = new int[]{
            R.drawable.menu_news,
            R.drawable.menu_abouttutor,
            R.drawable.menu_aboutrf,
            R.drawable.menu_video,
            R.drawable.menu_myinfo,
            R.drawable.myvideo,
            R.drawable.menu_course,
            R.drawable.menu_questionnaire,
            R.drawable.menu_logout,
            R.drawable.ic_settings_black_48dp

    };

    private AppConfig config;
    public SharedPreferences prefs;

    /**
     * Unselected tab icons, used when the member is logged in, for the app id that has its own tab
     * drawables. An entry is picked by tab index, so the 5 tabs use entries 0 to 4.
     */
    public static int[] tabIconsLoggedIn = {
            R.drawable.hkshop_news,
            R.drawable.hkshop_ann,
            R.drawable.hkshop_qr,
            R.drawable.hkshop_tran,
            R.drawable.hkshop_more,
            R.drawable.hkshop_shop,
            R.drawable.hkshop_contact,
            R.drawable.hkshop_lang,
            R.drawable.hkshop_login


    };

    /**
     * Unselected tab icons used when logged out. At render time they are tinted with the
     * Font_Navi_List colour instead of being used as is.
     */
    public static int[] tabIconsLoggedOut = {
            R.drawable.hkshop_news,
            R.drawable.hkshop_ann,
            R.drawable.hkshop_shop,
            R.drawable.hkshop_contact,
            R.drawable.hkshop_more,
            R.drawable.hkshop_lang,
            R.drawable.hkshop_login


    };

    /**
     * Icons shown for the selected tab while logged in, indexed by tab position in the same way as
     * tabIconsLoggedIn.
     */
    public int[] tabIconsSelected = {
            R.drawable.hkshop_news_sel,
            R.drawable.hkshop_ann_sel,
            R.drawable.hkshop_qr_sel,
            R.drawable.hkshop_tran_sel,
            R.drawable.hkshop_more_sel,
            R.drawable.hkshop_shop,
            R.drawable.hkshop_contact,
            R.drawable.hkshop_lang,
            R.drawable.hkshop_login



    };

    /**
     * Icons shown for the selected tab while logged out. Entries 2 and 3 differ from the logged-in
     * array, matching the different tab order in tabIconsLoggedOut.
     */
    public int[] tabIconsSelectedShort = {
            R.drawable.hkshop_news_sel,
            R.drawable.hkshop_ann_sel,
            R.drawable.hkshop_shop_sel,
            R.drawable.hkshop_contact_sel,
            R.drawable.hkshop_more_sel,
            R.drawable.hkshop_lang,
            R.drawable.hkshop_login


    };

    /**
     * Created once the configured UI has been built in onCreate. It stays null if the config is
     * invalid or setup throws.
     */
    public LoadingDialog tracker;
    /**
     * Tinted bitmap used as the toolbar chat icon. It is set only when onCreate finds a menu item
     * whose action is openCamera on cameraView.
     */
    public Bitmap talkIcon;
    /**
     * Base64 icon of the chat menu item. When it stays null, onCreateOptionsMenu hides the chat
     * item altogether.
     */
    private String talkIconData = null;

    /**
     * Despite its name, holds the elapsedRealtime of the last openTalk tap that was accepted. It
     * starts at 0, so the first tap always passes the one-second check.
     */
    private long lastPageChangeTime;

    /**
     * Consulted only in onSaveInstanceState, and only when it is non-null, to add its own entries
     * to the bundle.
     */
    private StateSaver stateSaver = null;

    /**
     * Menu index of the content currently shown over the pager. It is -1 for none or for the
     * "more" tab at position 4. onCreateOptionsMenu compares it with App.talkTabIndex while the
     * pager sits on tab 4.
     */
    private int selectedTab = -1;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.i(tag,"onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The built drawer for layout "0". It stays null in the tab layout, which is why every drawer
     * selection sync checks it first.
     */
    private Drawer drawerNavigator = null;

    @Override
    public void onSelected(int position) {
        AppUtils.trackEvent("changeFragment",String.valueOf(position));
        viewPager.setCurrentItem(position,false);
        int currentPosition = viewPager.getCurrentItem();

        // For fragment pager adapters, instantiateItem returns the fragment already attached for
        // that position. A GeneralWebFragment is then told to reload its page instead of keeping
        // stale content.
        if(viewPager.getAdapter().instantiateItem(viewPager, currentPosition) instanceof GeneralWebFragment){
            ((GeneralWebFragment)viewPager.getAdapter().instantiateItem(viewPager,viewPager.getCurrentItem())).loadPage();
        }
    }

    /**
     * Parameter i is the tab being left and j is the tab being entered. The strip scrolls two tab
     * widths past the current tab's left edge, in the direction of travel. For example, if the
     * current tab has left 288 and width 144, moving right targets 576 and moving left targets 0.
     * HorizontalScrollView clamps targets that fall outside its range.
     */
    private void scrollToTab(int i, int j) {
        View currentTabView = tabHost.getCurrentTabView();
        if (j > i) {
            scrollTarget = currentTabView.getLeft() + ((tabHost.getCurrentTabView().getWidth() * 2));
        } else {
            scrollTarget = currentTabView.getLeft() - ((tabHost.getCurrentTabView().getWidth() * 2));
        }

        if (tabScroll != null) {
            // The runnable reads the field, not a captured copy, so a later call made within 100
            // ms redirects both pending scrolls to the newest target.
            Runnable indicatorAnimator = new Runnable() {
                @Override
                public void run() {
                    if (tabScroll != null) tabScroll.scrollTo(scrollTarget, 0);
                }
            };
            // Runs on the UI thread 100 ms later. It checks tabScroll again because the field
            // could change before the runnable fires.
            tabScroll.postDelayed(indicatorAnimator, 100);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chrome remote debugging of WebView content is turned on only when the installed build is
        // debuggable and the API level is KitKat or higher, where this static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enable remote debugging
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        activity = this;
        // Runs before anything reads the App statics. onResult later calls it again and proceeds
        // only when it returns true.
        App.initNewsStorage();
        fragmentHost = this;

        // The preferences file is named by a string resource. showTalkInfo opens the same file by
        // the same key, so both see the same login flags, screen size and language.
        prefs = getSharedPreferences(getString(R.string.KEY), MODE_PRIVATE);

        try {

            // Must come before any findViewById call below, which would otherwise return null.
            setContentView(R.layout.activity_sample);

            // getIntent().getExtras() must be non-null and should carry "adminMode"; a missing
            // extras bundle throws here, and the catch below then finishes the activity.
            // readLocalConfig supplies the stored configuration text.
            config = new AppConfig(SplashTask.readLocalConfig(this), this,getIntent().getExtras().getInt("adminMode"));

            // The rest of this class, and the adapters, read config through these App statics, so
            // they must be filled before any menu, tab or page is built.
            App.themeConfig = config.getTheme();
            App.sessionStore = config.getLabel();
            App.adConfig = config.getContent();
            App.preferenceStore = config.getNavigationList();
            App.actionMap = config.getAction();
            App.iconMap = config.getIcon();
            App.serverHost = config.getApiUrl();
            App.appVersionName = config.getAppId();
            App.deviceUuid = config.getAppName();
            App.languageList = config.getLanguage();
            App.configId = config.getConfigId();
            App.debugEnabled = config.promote;
            // Loads the content typeface once and shares it through App.appTypeface. It is reused
            // for the toolbar title, drawer items and tabs.
            App.appTypeface = AppUtils.loadTypeface(this, App.themeConfig.getFont("Content_Font_Family"));


            // Initialises messaging with the application context so it does not hold on to the
            // activity, then binds this activity so notifications can reach it.
            MyFirebaseMessagingService.initialize(getApplicationContext());
            MyFirebaseMessagingService.bindActivity(this);

            // Built here but registered in onStart and unregistered in onStop, so pushes are
            // handled only while the screen is visible. onCreate always runs before onStart, so
            // the field is set in time unless setup failed before this line.
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // checking for type intent filter
                    AppUtils.trackEvent("Receive notification", "NORMAL");
                    // Only the broadcast action used by NotificationReceiver is acted on. The
                    // IntentFilter in onStart already limits delivery to that action, so this is a
                    // second guard.
                    if (NotificationReceiver.messageAction.equals(intent.getAction())) {
                        // new push notification is received

                        switch (AppUtils.getAppId(context)) {
                            case "com.zenbetix.demo.appbuilder":
                                break;
                            case "com.zenbetix.appbuilder.manager":
                                break;
                            case "com.appone.mobilebuilder.manager":
                                if (App.historyChatAdapter != null) {
                                    App.historyChatAdapter.refreshHistory(App.sessionUser);
                                }
                                break;
                            default:
                                if (App.chatAdapter != null) {
                                    // A new task replaces the reference each time, so onDestroy
                                    // can cancel only the most recent one.
                                    talkTask = new LoadChatTask(MainActivity.this, AppUtils.getAndroidId(MainActivity.this), App.themeName, App.sessionUser, App.pendingUser);
                                    talkTask.execute();
                                }

                                break;
                        }
                    }
                }
            };


            // For one app id the chat history adapter is created up front. loadTalkHistory does
            // nothing when there is no current LoginSession.
            switch (AppUtils.getAppId(this)) {
                case "com.zenbetix.sports.reformabit":
                    loadTalkHistory(false);
                    break;

                default:
                    break;
            }

            // Parallel lists, one entry per menu position: action type, view id, content and raw
            // name. Index k in every list must describe the same page, because the pager adapters
            // build page k from entry k of each list.
            final List<String> sectionNames = new ArrayList<String>();
            final List<String> sectionIds = new ArrayList<String>();
            final List<String> assetRecent = new ArrayList<String>();
            final List<String> assetFavourite = new ArrayList<String>();
            // With an invalid config none of the navigation is built, titleView and tracker stay
            // null, and only the inflated layout is shown.
            if (config != null && config.valid) {
                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

                titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

                setSupportActionBar(toolbar);

                titleView.setTextColor(App.themeConfig.getColor("Header_Font"));
                titleView.setTypeface(App.appTypeface);
                // Every app id shows the localised app name except one, which shows the name of
                // its first menu item. The same rule is repeated in onPageSelected, selectTab and
                // onBackPressed for position 0.
                switch (AppUtils.getAppId(MainActivity.this)) {
                    case "com.zenbetix.demo.appbuilder":
                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                        break;
                    case "com.zenbetix.appbuilder.manager":
                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                        break;
                    case "com.appone.mobilebuilder.manager":
                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                        break;
                    case "com.zenbetix.retailcompany.hkshopcom":
                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(0)));
                        break;
                    default:
                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                        break;
                }

                toolbar.setBackgroundColor(App.themeConfig.getColor("Header"));

                // Hides the built-in title so that only the custom titleView inside the toolbar
                // shows text.
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                viewPager = (CustomViewPager) findViewById(R.id.pager);
                viewPager.setOnSwipeOutListener(MainActivity.this);


                AppUtils.trackEvent("App Layout", "" + config.getAppLayout());

                // Only layout strings "0" and "1" build navigation here. Any other value leaves
                // both drawer and tabs unbuilt, and the adapter switch further down likewise sets
                // no adapter.
                switch (config.getAppLayout()) {
                    case "0":

                        AppUtils.trackEvent("LEFT_DRAWER_MODE", "Start");

                        // Builds a 150 dp drawer tied to the toolbar's toggle. On every slide it
                        // re-selects the current pager position, so the highlighted drawer item
                        // matches the page even after swipes. drawerNavigator is assigned only by
                        // build() below, and the listener can fire only after that.
                        drawer = new DrawerBuilder()
                                .withActivity(MainActivity.this)
                                .withToolbar(toolbar)
                                .withActionBarDrawerToggle(true)
                                .withCloseOnClick(true)
                                .withDrawerWidthDp(150)
                                .withSliderBackgroundColor(App.themeConfig.getColor("Navi_Bg"))
                                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                                    @Override
                                    public void onDrawerOpened(View drawerView) {
                                    }
                                    @Override
                                    public void onDrawerSlide(View drawerView, float slideOffset) {
                                        drawerNavigator.setSelection(viewPager.getCurrentItem(), false);
                                    }
                                    @Override
                                    public void onDrawerClosed(View drawerView) {
                                    }
                                });


                        // Header font colour with 50% alpha
                        String strColorWithAlpha = App.themeConfig.getColorHex("Header_Font");
                        // Builds a half-transparent version of the header font colour by inserting
                        // alpha 80 hex (128 of 255) after the leading '#'. For example, "#336699"
                        // becomes "#80336699". This works only when getColorHex returns the
                        // six-digit #RRGGBB form.
                        int color = Color.parseColor(new StringBuilder(strColorWithAlpha).insert(1, "80").toString());

                        AppUtils.trackEvent("LEFT_DRAWER_MODE", "header");


                        // Adds a title row holding the localised app name at the top of the
                        // drawer. One app id uses its bundled title colour; all others use the
                        // theme's navigation font, and a themed divider follows the title.
                        switch (AppUtils.getAppId(MainActivity.this)) {

                            case "com.zenbetix.sports.reformabit":

                                drawer.addDrawerItems(new SectionItem()
                                        .withDivider(false)
                                        .withText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName())).withTypeface(App.appTypeface)
                                        .withIcon(ColorUtils.getColor(this, R.color.reformabit_title_colour)));

                                break;

                            default:

                                drawer.addDrawerItems(new SectionItem()
                                        .withDivider(false)
                                        .withText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName())).withTypeface(AppUtils.loadTypeface(this, App.themeConfig.getFont("Nav_Font_Family")))
                                        .withIcon(App.themeConfig.getColor("Font_Navi_List")));

                                drawer.addDrawerItems(new DividerItem().setDividerColor(App.themeConfig.getColor("Navi_Line")));

                                break;
                        }



                        AppUtils.trackEvent("LEFT_DRAWER_MODE", "body");

                        // Chosen together with the menu list in the branch below. A logged-in
                        // member gets the 10-icon array and the after-login list, everyone else
                        // the 8-icon array and the before-login list.
                        int[] iconPool;

                        switch (AppUtils.getAppId(MainActivity.this)) {

                            case "com.zenbetix.sports.reformabit":

                                AppUtils.trackEvent("sharedPrefs.getString(\"FB_Login\", App.FB_NoToken)", prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN));

                                AppUtils.trackEvent("sharedPrefs.getBoolean(\"Fb_plus_Member_login\", false)", String.valueOf(prefs.getBoolean("Fb_plus_Member_login", false)));

                                // Counts as logged in only when FB_Login holds KEY_FB_HAVE_PROFILE
                                // and Fb_plus_Member_login is true. The default value means a
                                // fresh install starts logged out.
                                if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {

                                    AppUtils.trackEvent("MainActivity", "AfterLogin");
                                    // setItems swaps the active list, so getItemCount and every
                                    // getName/getAction/getIcon call afterwards read the chosen
                                    // list.
                                    App.preferenceStore.setMode(MenuConfig.AFTER_LOGIN);
                                    App.preferenceStore.setItems(App.preferenceStore.getAfterLoginItems());
                                    iconPool = drawerIconsLoggedIn;
                                } else {
                                    AppUtils.trackEvent("MainActivity", "BeforeLogin");
                                    App.preferenceStore.setMode(MenuConfig.BEFORE_LOGIN);
                                    App.preferenceStore.setItems(App.preferenceStore.getBeforeLoginItems());
                                    iconPool = drawerIconsLoggedOut;
                                }

                                AppUtils.trackEvent("APPNAVIGATION.getlength()", String.valueOf(App.preferenceStore.getItemCount()));


                                drawer.addDrawerItems(new DividerItem().setDividerColor(App.themeConfig.getColor("Navi_Line")));


                                // x tracks the current section number. When an item's section
                                // differs from x, x is incremented and a divider is drawn before
                                // the item. For example, sections 0,0,1,1 produce items 0 and 1, a
                                // divider, then items 2 and 3.
                                int x = 0;

                                for (int i = 0; i < App.preferenceStore.getItemCount(); i++) {

                                    if (App.preferenceStore.getSection(i) == x) {

                                        App.preferenceStore.getIcon(i);

                                        String stringIni = App.preferenceStore.getName(i);
                                        stringIni = App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni);
                                        AppUtils.trackEvent("name_matcted", stringIni);


                                        // The identifier is the menu index i, and the click
                                        // listener uses it as the pager position. Drawer rows and
                                        // pages must therefore keep the same numbering.
                                        drawer.addDrawerItems(
                                                new PrimaryDrawerItem().withName(stringIni)
                                                        .withTypeface(App.appTypeface)
                                                        .withTextColor(App.themeConfig.getColor("Font_Navi_List"))

                                                        // Color when clicked
                                                        .withSelectedColor(App.themeConfig.getColor("Header"))

                                                        .withIcon(iconPool[i])


                                                        .withIconTintingEnabled(true).withIconColor(ColorUtils.getColor(this, R.color.reformabit_title_colour)) // Icon tint

                                                        .withSelectedIconColor(ColorUtils.getColor(this, R.color.reformabit_title_colour))

                                                        .withSelectable(true)
                                                        .withIconColor(color)


                                                        .withIdentifier(i));
                                    } else {
                                        x++;
                                        drawer.addDrawerItems(new DividerItem().setDividerColor(App.themeConfig.getColor("Navi_Line")));
                                        App.preferenceStore.getIcon(i);

                                        String stringIni = App.preferenceStore.getName(i);
                                        stringIni = App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni);
                                        AppUtils.trackEvent("name_matcted", stringIni);


                                        drawer.addDrawerItems(
                                                new PrimaryDrawerItem().withName(stringIni)
                                                        .withTypeface(App.appTypeface)

                                                        .withTextColor(App.themeConfig.getColor("Font_Navi_List"))

                                                        // Color when clicked
                                                        .withSelectedColor(App.themeConfig.getColor("Header"))

                                                        .withIcon(iconPool[i])


                                                        .withIconTintingEnabled(true).withIconColor(ColorUtils.getColor(this, R.color.reformabit_title_colour)) // Icon tint

                                                        .withSelectedIconColor(ColorUtils.getColor(this, R.color.reformabit_title_colour))

                                                        .withSelectable(true)
                                                        .withIconColor(color)


                                                        .withIdentifier(i));
                                    }

                                    // Appended once per item in index order, so entry i of each
                                    // list belongs to drawer identifier i and to pager page i.
                                    String actions = App.preferenceStore.getAction(i);
                                    sectionNames.add(App.actionMap.getType(actions));
                                    sectionIds.add(App.actionMap.getView(actions));
                                    assetRecent.add(App.preferenceStore.getContent(i));
                                    assetFavourite.add(App.preferenceStore.getName(i));

                                    // A page with view productView also publishes its name and
                                    // content through App. assetFavourite.get(i) and
                                    // assetRecent.get(i) are valid because both lists received
                                    // their i-th entry just above.
                                    if (App.actionMap.getView(actions).equals("productView")) {
                                        App.memoryLimit = 0;

                                        App.appName = assetFavourite.get(i);
                                        App.baseUrl = assetRecent.get(i);

                                    }
                                }

                                break;

                            default:

                                // Menus without an after-login list skip the login check and use
                                // whatever item list App.preferenceStore already holds.
                                if(App.preferenceStore.hasAfterLoginItems){
                                    if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false)) {

                                        AppUtils.trackEvent("MainActivity", "AfterLogin");
                                        App.preferenceStore.setMode(MenuConfig.AFTER_LOGIN);
                                        App.preferenceStore.setItems(App.preferenceStore.getAfterLoginItems());
                                    } else {
                                        AppUtils.trackEvent("MainActivity", "BeforeLogin");
                                        App.preferenceStore.setMode(MenuConfig.BEFORE_LOGIN);
                                        App.preferenceStore.setItems(App.preferenceStore.getBeforeLoginItems());
                                    }
                                    for (int i = 0; i < App.preferenceStore.getItemCount(); i++) {
                                        String menuicon = App.preferenceStore.getIcon(i);
                                        String stringIni = App.preferenceStore.getName(i);
                                        // Each icon is Base64 image data looked up by the item's
                                        // icon key in App.iconMap, then decoded into a bitmap for
                                        // the row.
                                        byte[] imgData3 = Base64.decode(App.iconMap.getImage(menuicon), Base64.DEFAULT);
                                        drawer.addDrawerItems(new PrimaryDrawerItem().withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni)).withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List")).withSelectedColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(imgData3, 0, imgData3.length)))
                                                .withIconTintingEnabled(true).withIconColor(App.themeConfig.getColor("Font_Navi_List")) // Icon tint
                                                .withSelectedIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectable(true).withIconColor(color).withIdentifier(i));
                                        String actions = App.preferenceStore.getAction(i);
                                        sectionNames.add(App.actionMap.getType(actions));
                                        sectionIds.add(App.actionMap.getView(actions));
                                        assetRecent.add(App.preferenceStore.getContent(i));
                                        assetFavourite.add(App.preferenceStore.getName(i));
                                    }
                                } else {
                                    for (int i = 0; i < App.preferenceStore.getItemCount(); i++) {
                                        String menuicon = App.preferenceStore.getIcon(i);
                                        String stringIni = App.preferenceStore.getName(i);

                                        byte[] imgData3 = Base64.decode(App.iconMap.getImage(menuicon), Base64.DEFAULT);
                                        drawer.addDrawerItems(new PrimaryDrawerItem().withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni)).withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List")).withSelectedColor(App.themeConfig.getColor("Header"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(imgData3, 0, imgData3.length)))
                                                .withIconTintingEnabled(true).withIconColor(App.themeConfig.getColor("Font_Navi_List")) // Icon tint
                                                .withSelectedIconColor(App.themeConfig.getColor("Header"))
                                                .withSelectable(true).withIconColor(color).withIdentifier(i));
                                        String actions = App.preferenceStore.getAction(i);
                                        sectionNames.add(App.actionMap.getType(actions));
                                        sectionIds.add(App.actionMap.getView(actions));
                                        assetRecent.add(App.preferenceStore.getContent(i));
                                        assetFavourite.add(App.preferenceStore.getName(i));
                                    }
                                }

                                break;

                        }

                        AppUtils.trackEvent("LEFT_DRAWER_MODE", "onClick");

                        // Registered on the builder before build() is called, so it becomes part
                        // of the drawer that gets built.
                        drawer.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                if (drawerItem != null) {
                                    // The item with identifier 999 does not switch pages. It
                                    // pushes a WebViewFragment through onNavigate, animated, into
                                    // the main fragment container.
                                    if (drawerItem.getIdentifier() == 999L) {
                                        WebViewFragment nextWeb = WebViewFragment.newInstance("https://www.appmaker.example/hk/", App.themeConfig.getColor("Header_Font"), App.themeConfig.getColor("Header"));
                                        if (fragmentHost != null)
                                            fragmentHost.onNavigate(true, nextWeb, 0);
                                    } else {
                                        // Any fragments stacked above the pager are cleared before
                                        // the page changes. When the oldest back-stack entry is a
                                        // RegisterFragment, the click is refused and the stack is
                                        // left alone. Returning false lets the drawer library
                                        // carry on with its default handling.
                                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                            String className = getSupportFragmentManager().getBackStackEntryAt(0).getName();
                                            AppUtils.trackEvent("fmfmfmfm", className);
                                            if (RegisterFragment.class.getSimpleName().contains(className)) {
                                                return false;

                                            }

                                            // popBackStack is asynchronous, so the count read on
                                            // each pass does not shrink during the loop. One pop
                                            // is queued per entry and all run after this handler
                                            // returns.
                                            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                                                getSupportFragmentManager().popBackStack();
                                            }
                                        }


                                        // Casting to PageAdapter assumes layout "0", which is the
                                        // only layout that builds this drawer. The identifier, a
                                        // long, is narrowed to the int page position.
                                        BaseFragment fragment = ((PageAdapter) viewPager.getAdapter()).getItem((int) drawerItem.getIdentifier());
                                        AppUtils.trackEvent("nextFragment", fragment.getClass().getSimpleName());


                                        // Tapping the entry for the page already on screen reloads
                                        // it when it is a web page. Otherwise the pager jumps
                                        // without animation.
                                        if ((int) drawerItem.getIdentifier() == viewPager.getCurrentItem() && fragment.getClass().getSimpleName().equals(GeneralWebFragment.class.getSimpleName())) {
                                            ((GeneralWebFragment) viewPager.getAdapter().instantiateItem(viewPager, (int) drawerItem.getIdentifier())).loadPage();
                                        } else {
                                            viewPager.setCurrentItem((int) drawerItem.getIdentifier(), false);
                                        }
                                    }

                                }


                                return false;
                            }
                        });

                        AppUtils.trackEvent("LEFT_DRAWER_MODE", "refine");
                        // Both branches build the same way and differ only in the toggle icon
                        // drawable. On a fresh start item 0 is selected. After recreation,
                        // withSavedInstance restores the previous selection from the bundle
                        // written in onSaveInstanceState.
                        switch (AppUtils.getAppId(MainActivity.this)) {
                            case "com.zenbetix.sports.reformabit":
                                drawer.withSavedInstance(savedInstanceState);
                                drawerNavigator = drawer.build();

                                if (savedInstanceState == null) {
                                    drawerNavigator.setSelection(0, false);
                                }
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                // The home-as-up indicator is the menu drawable scaled to 60% of
                                // its size in both directions.
                                getSupportActionBar().setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.stat_menu, 0.6f, 0.6f));
                                drawerNavigator.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                                break;
                            default:
                                drawer.withSavedInstance(savedInstanceState);
                                drawerNavigator = drawer.build();

                                if (savedInstanceState == null) {
                                    drawerNavigator.setSelection(0, false);
                                }
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.menu_icon, 0.6f, 0.6f));
                                drawerNavigator.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                                break;
                        }

                        break;


                    case "1":

                        // Layout "1" builds a bottom tab strip from tabItems. The inner switch
                        // repeats the layout value, so only its "1" branch can run inside this
                        // case.
                        tabItems = new LinkedHashMap<String, TabItem>();

                        switch (config.getAppLayout()) {

                            case "1":
                                // Same login rule as the drawer, with one addition:
                                // HKShop_Member_login alone also counts as logged in.
                                if (App.preferenceStore.hasAfterLoginItems) {
                                    if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                            prefs.getBoolean("HKShop_Member_login", false)) {

                                        AppUtils.trackEvent("MainActivity", "AfterLogin");
                                        App.preferenceStore.setMode(MenuConfig.AFTER_LOGIN);
                                        App.preferenceStore.setItems(App.preferenceStore.getAfterLoginItems());
                                    } else {
                                        AppUtils.trackEvent("MainActivity", "BeforeLogin");
                                        App.preferenceStore.setMode(MenuConfig.BEFORE_LOGIN);
                                        App.preferenceStore.setItems(App.preferenceStore.getBeforeLoginItems());
                                    }
                                }

                                switch (AppUtils.getAppId(MainActivity.this)) {
                                    case "com.zenbetix.retailcompany.hkshopcom":
                                        // Always exactly 5 tabs. Indexes 0 to 3 come from the
                                        // first four menu items, so the active list must hold at
                                        // least four items. Index 4 is a fixed "more" tab whose
                                        // four list entries are all the localised @bottom_tab_more
                                        // text.
                                        for (int i = 0; i < 5; i++) {

                                            App.preferenceStore.getIcon(i);
                                            String stringIni = App.preferenceStore.getName(i);


                                            if (i != 4) {
                                                String actions = App.preferenceStore.getAction(i);
                                                sectionNames.add(App.actionMap.getType(actions));
                                                sectionIds.add(App.actionMap.getView(actions));
                                                assetRecent.add(App.preferenceStore.getContent(i));
                                                assetFavourite.add(App.preferenceStore.getName(i));
                                                // Logged-in members see the plain bundled icon.
                                                // Logged-out users see the logged-out drawable
                                                // tinted with the Font_Navi_List colour.
                                                if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                                        prefs.getBoolean("HKShop_Member_login", false)) {
                                                    tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni), BitmapFactory.decodeResource(getResources(), tabIconsLoggedIn[i])));
                                                } else {
                                                    tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni), AppUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), tabIconsLoggedOut[i]), Color.parseColor(App.themeConfig.getColorHex("Font_Navi_List")))));
                                                }
                                            } else {
                                                tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"), BitmapFactory.decodeResource(getResources(), R.drawable.hkshop_more)));
                                                sectionNames.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                sectionIds.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                assetRecent.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                assetFavourite.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                            }
                                        }
                                        break;
                                    default:
                                        // Same five-tab shape as above, but tabs 0 to 3 take their
                                        // icons from the config's Base64 images. The "more" tab
                                        // uses a bundled grid icon.
                                        for (int i = 0; i < 5; i++) {
                                            String menuicon = App.preferenceStore.getIcon(i);
                                            String stringIni = App.preferenceStore.getName(i);
                                            byte[] imgData3 = Base64.decode(App.iconMap.getImage(menuicon), Base64.DEFAULT);
                                            if (i != 4) {
                                                String actions = App.preferenceStore.getAction(i);
                                                sectionNames.add(App.actionMap.getType(actions));
                                                sectionIds.add(App.actionMap.getView(actions));
                                                assetRecent.add(App.preferenceStore.getContent(i));
                                                assetFavourite.add(App.preferenceStore.getName(i));
                                                tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni), BitmapFactory.decodeByteArray(imgData3, 0, imgData3.length)));
                                            } else {
                                                tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"), BitmapFactory.decodeResource(getResources(), R.drawable.ic_apps_black_48dp)));
                                                sectionNames.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                sectionIds.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                assetRecent.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                                assetFavourite.add(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                            }
                                        }
                                        break;
                                }
                                break;

                            case modeThree:

                                for (int i = 0; i < App.preferenceStore.getItemCount(); i++) {
                                    String menuicon = App.preferenceStore.getIcon(i);
                                    String stringIni = App.preferenceStore.getName(i);

                                    byte[] imgData3 = Base64.decode(App.iconMap.getImage(menuicon), Base64.DEFAULT);
                                    tabItems.put("" + i, new TabItem(i, App.sessionStore.getValue(AppUtils.getLanguage(prefs), stringIni), BitmapFactory.decodeByteArray(imgData3, 0, imgData3.length)));
                                    String actions = App.preferenceStore.getAction(i);
                                    sectionNames.add(App.actionMap.getType(actions));
                                    sectionIds.add(App.actionMap.getView(actions));
                                    assetRecent.add(App.preferenceStore.getContent(i));
                                    assetFavourite.add(App.preferenceStore.getName(i));
                                }


                                break;
                        }

                        // Built from the map's values in insertion order. getItem(k) therefore
                        // returns the TabItem for tab k, which selectTab and the page listener
                        // rely on when re-tinting icons.
                        tabAdapter = new ArrayAdapter<TabItem>(this, android.R.layout.simple_list_item_1, tabItems.values().toArray(new TabItem[0]));


                        tabScroll = (HorizontalScrollView) findViewById(R.id.hscroll_tab_host);


                        // setup() is required before addTab when the TabHost is not hosted in a
                        // TabActivity. Without it, addTab throws.
                        tabHost = (TabHost) findViewById(android.R.id.tabhost);
                        tabHost.setVisibility(View.VISIBLE);
                        tabHost.setup();
                        tabHost.setBackgroundColor(App.themeConfig.getColor("Navi_Bg"));

                        // Removes the default divider drawn between tab indicators.
                        tabHost.getTabWidget().setDividerDrawable(null);

                        // Each tab gets an inflated indicator holding the label and icon. One app
                        // id uses 8 sp labels and all others use 12 sp.
                        for (String tabId : tabItems.keySet()) {
                            final TabItem item = tabItems.get(tabId);
                            final TabHost.TabSpec spec = tabHost.newTabSpec(tabId);

                            View tabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost, false);

                            TextView title = (TextView) tabView.findViewById(R.id.title);
                            title.setText(item.label);
                            title.setTextColor(App.themeConfig.getColor("Font_Navi_Name"));

                            switch (AppUtils.getAppId(MainActivity.this)) {

                                case "com.zenbetix.retailcompany.hkshopcom":
                                    title.setTextSize(8);
                                    break;
                                default:
                                    title.setTextSize(12);
                                    break;
                            }

                            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
                            icon.setImageBitmap(item.icon);

                            spec.setIndicator(tabView);
                            // The tab content comes from createTabContent, which returns an empty
                            // View. What the user sees comes from the pager.
                            spec.setContent(MainActivity.this);
                            tabHost.addTab(spec);
                        }
                        // Sizes each tab from the screen size stored in preferences. With the
                        // defaults, height is 1280 × 0.09 = 115 px and width is 720 × 0.2 = 144
                        // px, so five tabs span 720 px.
                        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                            final ViewGroup.LayoutParams lp = tabHost.getTabWidget().getChildAt(i).getLayoutParams();
                            lp.height = (int) (prefs.getInt("screenHeight",1280) * 0.09);

                            final ViewGroup.LayoutParams lp2 = tabHost.getTabWidget().getChildAt(i).getLayoutParams();

                            lp2.width = (int) (prefs.getInt("screenWidth",720) * 0.2);

                            final int tabIndex = i;

                            // Clearing the back stack first makes a tab tap always return to a
                            // pager page, unless a RegisterFragment is open. While the pager sits
                            // on the "more" tab, the title and selectedTab are also reset, because
                            // the overlay being popped had set them.
                            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                        String className = getSupportFragmentManager().getBackStackEntryAt(0).getName();
                                        AppUtils.trackEvent("fmfmfmfm", className);
                                        if (!RegisterFragment.class.getSimpleName().contains(className)) {
                                            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                                                getSupportFragmentManager().popBackStack();
                                                if (viewPager.getCurrentItem() == 4) {
                                                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs),"@bottom_tab_more"));
                                                    selectedTab = -1;
                                                    invalidateOptionsMenu();
                                                }
                                            }
                                        }
                                    }
                                    // Tapping the tab that is already showing reloads a web page
                                    // instead of switching. Any other tab changes the current tab,
                                    // and the pager then follows in selectTab.
                                    if (viewPager.getCurrentItem() == tabIndex) {
                                        int currentPosition = viewPager.getCurrentItem();

                                        if(((TabPagerAdapter) viewPager.getAdapter()).createTab(currentPosition) instanceof GeneralWebFragment){
                                            ((GeneralWebFragment)viewPager.getAdapter().instantiateItem(viewPager,viewPager.getCurrentItem())).loadPage();
                                        }
                                    } else {
                                        tabHost.setCurrentTab(tabIndex);
                                    }
                                    TabItem selectedItem = tabItems.get("" + tabIndex);
                                    // selectTab moves the pager with smooth scrolling, scrolls the
                                    // strip and re-tints every tab.
                                    selectTab(selectedItem, true, true);
                                }
                            });
                        }
                        // Installed only when tab touch is disabled. It consumes every event and
                        // turns ACTION_UP into performClick, which stops the strip from being
                        // scrolled by hand.
                        if (!tabTouchEnabled) {
                            tabScroll.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_DOWN:
                                            return true;
                                        case MotionEvent.ACTION_UP:
                                            v.performClick();
                                            return true;
                                        default:
                                            return true;
                                    }
                                }
                            });
                        }
                        // A fresh start selects tab 0 without scrolling the strip. After
                        // recreation the index saved under "Tab" in onSaveInstanceState is
                        // restored.
                        if (savedInstanceState == null) {
                            selectTab(tabAdapter.getItem(0), true, false);
                        } else {
                            selectTab(tabAdapter.getItem(savedInstanceState.getInt("Tab")), true, false);
                        }
                        getSupportActionBar().setDisplayShowHomeEnabled(false);


                        break;
                }


                // Finds the chat entry among the active menu items. APP_Have_Talk is first written
                // false, and switched to true only if a matching item exists. commit() writes
                // synchronously, so later reads in this process see the flag.
                int app_have_talk_icon = App.preferenceStore.getItemCount();
                talkIconData = null;
                App.talkTabIndex = -1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("APP_Have_Talk", false);
                editor.commit();
                for (int i = 0; i < app_have_talk_icon; i++) {

                    String iconPath = App.preferenceStore.getIcon(i);
                    String itemName = App.preferenceStore.getName(i);

                    String actions = App.preferenceStore.getAction(i);
                    String stringAction = App.actionMap.getType(actions);

                    String sectionId = App.actionMap.getView(actions);


                    // An item counts as the chat entry when its action type is openCamera and its
                    // view is cameraView. The loop keeps going, so with several matches the last
                    // one sets App.talkTabIndex and the icon.
                    if (stringAction.equals("openCamera") && sectionId.equals("cameraView")) {

                        talkIconData = App.iconMap.getImage(iconPath);
                        App.talkTabIndex = i;
                        byte[] imgData3 = Base64.decode(talkIconData, Base64.DEFAULT);
                        // The chat icon is tinted with the header font colour so that it stands
                        // out on the toolbar.
                        talkIcon = AppUtils.tintBitmap(BitmapFactory.decodeByteArray(imgData3, 0, imgData3.length), Color.parseColor(App.themeConfig.getColorHex("Header_Font")));
                        App.languageCode = App.sessionStore.getValue(AppUtils.getLanguage(prefs), itemName);

                        if (App.talkTabIndex != -1) {
                            App.themeName = App.preferenceStore.getName(App.talkTabIndex);
                            editor = prefs.edit();
                            editor.putBoolean("APP_Have_Talk", true);
                            editor.commit();

                        }

                    }

                }

                AppUtils.trackEvent(tag, "MainViewPagerAdapter");
                // The adapter receives the four section lists together with the App config
                // objects, and builds one page per list entry.
                switch (config.getAppLayout()) {
                    case "0":

                        legacyPagerAdapter = new PageAdapter(MainActivity.this,prefs, AppUtils.getAppId(MainActivity.this), getSupportFragmentManager(), sectionNames,
                                sectionIds,
                                assetRecent,
                                assetFavourite,
                                App.themeConfig,
                                App.sessionStore,
                                App.adConfig,
                                App.preferenceStore,
                                App.languageList,
                                App.actionMap,
                                App.configId,
                                config.getApiUrl(),
                                config.getAppId());
                        viewPager.setAdapter(legacyPagerAdapter);

                        break;


                    case "1":
                        pagerAdapter = new TabPagerAdapter(fragmentHost, prefs, AppUtils.getAppId(MainActivity.this), getSupportFragmentManager(), sectionNames,
                                sectionIds,
                                assetRecent,
                                assetFavourite,
                                App.themeConfig,
                                App.sessionStore,
                                App.adConfig,
                                App.preferenceStore,
                                App.languageList,
                                App.actionMap,
                                App.configId,
                                config.getApiUrl(),
                                config.getAppId());
                        viewPager.setAdapter(pagerAdapter);

                        // Keeps up to four pages on each side alive. With five tabs, every page
                        // stays attached and keeps its state while the user switches tabs.
                        viewPager.setOffscreenPageLimit(4);
                        break;
                }
                // Tells the pager which layout is active.
                viewPager.setLayout(config.getAppLayout());


                // Runs after every page change, whether it came from a swipe, a tab or the drawer.
                // It updates the title, decides whether swiping stays enabled, updates the tab
                // strip and refreshes the options menu.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(final int position) {
                        AppUtils.trackEvent("position", "" + position);
                        switch (config.getAppLayout()) {

                            case modeOne:
                                if (tabHost != null) {


                                    // Position 0 uses the app name rule, position 4 the "more"
                                    // label, and any other position the localised menu name at
                                    // that index.
                                    switch (position) {
                                        case 0:
                                            switch (AppUtils.getAppId(MainActivity.this)) {
                                                case "com.zenbetix.retailcompany.hkshopcom":
                                                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(0)));
                                                    break;
                                                default:
                                                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                                                    break;

                                            }

                                            break;
                                        case 4:
                                            titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));


                                            break;
                                        default:
                                            titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(position)));
                                            break;
                                    }

                                    // Except for one app id, pages holding a GeneralWebFragment
                                    // turn off pager swiping, so horizontal gestures go to the web
                                    // content. Other pages re-enable it.
                                    switch (AppUtils.getAppId(MainActivity.this)) {
                                        case "com.zenbetix.sports.reformabit":
                                            if (((TabPagerAdapter) viewPager.getAdapter()).createTab(position) instanceof GeneralWebFragment) {
                                                viewPager.setDisableScroll(false);
                                            } else {
                                                viewPager.setDisableScroll(false);
                                            }
                                            break;
                                        default:
                                            if(((TabPagerAdapter) viewPager.getAdapter()).createTab(position) instanceof GeneralWebFragment){
                                                viewPager.setDisableScroll(true);
                                            } else {
                                                viewPager.setDisableScroll(false);
                                            }
                                            break;
                                    }

                                    // Read before the tab host is updated here, so it is still the
                                    // tab being left. scrollToTab compares it with the new
                                    // position to choose the scroll direction.
                                    int previousTab = tabHost.getCurrentTab();
                                    scrollToTab(previousTab, position);

                                    switch (AppUtils.getAppId(MainActivity.this)) {
                                        case "com.zenbetix.retailcompany.hkshopcom":
                                            // Re-colours every tab: the selected one gets the
                                            // Button_Pri colour and its selected icon, the rest
                                            // their normal colours. The drawer selection is synced
                                            // if a drawer exists. The icon arrays are indexed by
                                            // the loop counter, which relies on the strip having
                                            // no more tabs than the arrays have entries.
                                            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

                                                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
                                                ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);

                                                ThemeColors themeColors = App.themeConfig;
                                                if (i == position) {

                                                    tv.setTextColor(themeColors.getColor("Button_Pri"));

                                                    if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                                            prefs.getBoolean("HKShop_Member_login", false)) {
                                                        icon.setImageResource(tabIconsSelected[i]);
                                                    } else {
                                                        icon.setImageResource(tabIconsSelectedShort[i]);
                                                    }
                                                    if (drawerNavigator != null) {
                                                        drawerNavigator.setSelection(i, false);
                                                    }
                                                } else {
                                                    tv.setTextColor(themeColors.getColor("Font_Navi_Name"));

                                                    if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                                            prefs.getBoolean("HKShop_Member_login", false)) {
                                                        icon.setImageResource(tabIconsLoggedIn[i]);
                                                    } else {
                                                        icon.setImageBitmap(AppUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), tabIconsLoggedOut[i]), Color.parseColor(App.themeConfig.getColorHex("Font_Navi_List"))));
                                                    }
                                                }


                                            }
                                            break;
                                        default:
                                            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

                                                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
                                                ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);

                                                ThemeColors themeColors = App.themeConfig;
                                                if (i == position) {

                                                    tv.setTextColor(themeColors.getColor("Button_Pri"));

                                                    // Here tinting starts from the original TabItem
                                                    // bitmap each time, so colours never build up across
                                                    // changes.
                                                    icon.setImageBitmap(AppUtils.tintBitmap(tabAdapter.getItem(i).icon, Color.parseColor(App.themeConfig.getColorHex("Button_Pri"))));
                                                    if (drawerNavigator != null) {
                                                        drawerNavigator.setSelection(i, false);
                                                    }
                                                } else {
                                                    tv.setTextColor(themeColors.getColor("Header_Font"));

                                                    icon.setImageBitmap(AppUtils.tintBitmap(tabAdapter.getItem(i).icon, Color.parseColor(App.themeConfig.getColorHex("Header_Font"))));
                                                }


                                            }


                                            break;
                                    }


                                    // Position 4 is the "more" tab and holds no menu entry of its
                                    // own, so selectedTab is reset to -1 there.
                                    if (position != 4) {
                                        selectedTab = position;
                                    } else {
                                        selectedTab = -1;
                                    }

                                }
                                break;


                            // The drawer layout only updates the title and the swipe setting.
                            // Drawer selection is synced separately through the drawer's slide
                            // listener.
                            case modeZero:
                                switch (position) {
                                    case 0:

                                        switch (AppUtils.getAppId(MainActivity.this)) {
                                            case "com.zenbetix.retailcompany.hkshopcom":
                                                titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(0)));
                                                break;
                                            default:
                                                titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                                                break;
                                        }


                                        break;

                                    default:
                                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(position)));
                                        break;
                                }

                                switch (AppUtils.getAppId(MainActivity.this)) {
                                    case "com.zenbetix.sports.reformabit":
                                        if (((PageAdapter) viewPager.getAdapter()).getItem(position) instanceof GeneralWebFragment) {
                                            viewPager.setDisableScroll(false);
                                        } else {
                                            viewPager.setDisableScroll(false);
                                        }
                                        break;
                                    default:
                                        if (((PageAdapter) viewPager.getAdapter()).getItem(position) instanceof GeneralWebFragment) {
                                            viewPager.setDisableScroll(true);
                                        } else {
                                            viewPager.setDisableScroll(false);
                                        }
                                        break;
                                }
                                break;
                        }

                        // Rebuilds the toolbar menu so the chat item can switch between chat and
                        // info, depending on the new position.
                        invalidateOptionsMenu();

                        // Hides the keyboard when a focused view with a window token exists. This
                        // stops a keyboard opened on one page from staying up over the next.
                        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                    }

                    @Override
                    public void onPageScrolled(final int index, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                AppUtils.trackEvent(tag, "StatusBarColor");
                // From Lollipop on, the status bar takes a darker shade of the header colour. On
                // older versions the drawer toggle option is switched off on the builder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int statusBarColorNew = Color.parseColor(App.themeConfig.getColorHex("Header"));
                    getWindow().setStatusBarColor(AppUtils.darkenColor(statusBarColorNew));
                } else {
                    if (drawer != null) {
                        drawer.withActionBarDrawerToggle(false);
                    }
                }

                tracker = new LoadingDialog(MainActivity.this, "main", App.themeConfig);
            }
        }catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        AppUtils.trackEvent(tag,"onCreate End");

    }

    /**
     * Builds the chat history adapter only when a LoginSession exists, using its token and user
     * id. The adapter width is 48% of the stored screen width: with the default 720 that is 345
     * px. shouldClear is passed straight to the adapter.
     */
    public void loadTalkHistory(boolean shouldClear) throws InterruptedException {
        LoginSession session = LoginSession.current();
        if (session != null) {
            AppUtils.trackEvent("ReformabitGetTalkHistoryAdapter", "ReformabitGetTalkHistoryAdapter");
            App.historyChatAdapter = new HistoryChatAdapter(MainActivity.this, App.serverHost, App.appVersionName, session.token(), session.userId(),(int)(prefs.getInt("screenWidth",720) * 0.48), shouldClear);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (drawerNavigator != null) {
            outState = drawerNavigator.saveInstanceState(outState);
        }
        if (stateSaver != null) {
            outState = stateSaver.saveState(outState);
        }
        if (tabHost != null) {
            outState.putInt("Tab", tabHost.getCurrentTab());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View createTabContent(String tag) {
        return new View(this);
    }

    /**
     * Brings the title, pager, strip scroll, options menu and tab colours to one tab. smoothScroll
     * animates the pager; smoothTab also scrolls the strip. onCreate passes false for smoothTab,
     * so the strip does not jump at startup.
     */
    private void selectTab(TabItem tabItem, boolean smoothScroll, boolean smoothTab) {

        // Tab 0 follows the app name rule. Every other index shows its localised menu name,
        // including index 4, which uses whatever name the active list holds there.
        if (tabItem.index != 0) {

            titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(tabItem.index)));
        } else {
            switch (AppUtils.getAppId(MainActivity.this)) {
                case "com.zenbetix.retailcompany.hkshopcom":
                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(0)));
                    break;
                default:
                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                    break;

            }

        }


        // Captured before the pager moves, so scrollToTab still knows which tab is being left.
        int previousTab = tabHost.getCurrentTab();
        viewPager.setCurrentItem(tabItem.index, smoothScroll);
        if (smoothTab) scrollToTab(previousTab, tabItem.index);


        invalidateOptionsMenu();

        // Same colouring rules as the page listener. On the default path the icon is re-tinted
        // from the stored TabItem bitmap.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);

            ThemeColors themeColors = App.themeConfig;
            if (i == tabItem.index) {
                switch (AppUtils.getAppId(MainActivity.this)) {
                    case "com.zenbetix.retailcompany.hkshopcom":
                        tv.setTextColor(themeColors.getColor("Button_Pri"));

                        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                prefs.getBoolean("HKShop_Member_login", false)) {
                            icon.setImageResource(tabIconsSelected[i]);
                        } else {
                            icon.setImageResource(tabIconsSelectedShort[i]);
                        }
                        if (drawerNavigator != null) {
                            drawerNavigator.setSelection(i, false);
                        }
                        break;
                    default:
                        tv.setTextColor(themeColors.getColor("Button_Pri"));

                        icon.setImageBitmap(AppUtils.tintBitmap(tabAdapter.getItem(i).icon, Color.parseColor(App.themeConfig.getColorHex("Button_Pri"))));

                        if (drawerNavigator != null) {
                            drawerNavigator.setSelection(i, false);
                        }
                        break;

                }
            } else {
                switch (AppUtils.getAppId(MainActivity.this)) {
                    case "com.zenbetix.retailcompany.hkshopcom":
                        tv.setTextColor(themeColors.getColor("Font_Navi_Name"));

                        if (prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE) && prefs.getBoolean("Fb_plus_Member_login", false) ||
                                prefs.getBoolean("HKShop_Member_login", false)) {
                            icon.setImageResource(tabIconsLoggedIn[i]);
                        } else {
                            icon.setImageBitmap(AppUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), tabIconsLoggedOut[i]), Color.parseColor(App.themeConfig.getColorHex("Font_Navi_List"))));
                        }

                        break;
                    default:
                        tv.setTextColor(themeColors.getColor("Header_Font"));

                        icon.setImageBitmap(AppUtils.tintBitmap(tabAdapter.getItem(i).icon, Color.parseColor(App.themeConfig.getColorHex("Header_Font"))));
                        AppUtils.trackEvent("Button Color", App.themeConfig.getColorHex("Header_Font"));
                        break;
                }
            }
        }
    }

    @Override
    public void onNavigate(boolean animate, final BaseFragment fragment, final int layer) {
        // The leftover Map Fragment from previous fragment on top most layer
        if (fragment != null) {
            try {
                /* Animation style */
                if (animate) {
                    // Any SupportMapFragment with id map is removed first, in its own transaction,
                    // before the new fragment replaces the container.
                    SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
                    if (mapFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
                    }
                    FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                    transaction.commit();
                } else {
                    SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
                    if (mapFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
                    }
                    FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.bottom_fragment_container, fragment);
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                    // For the bottom container, layer is treated as a menu index. The title shows
                    // that item's name and selectedTab records it, so the chat/info decision in
                    // onCreateOptionsMenu follows the overlay.
                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(layer)));
                    selectedTab = layer;
                    invalidateOptionsMenu();
                    transaction.commit();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onSwipeOutLeft() {

    }

    @Override
    public void onSwipeOutRight() {

    }

    @Override
    public void onBackPressed() {
        if (drawerNavigator != null && drawerNavigator.isDrawerOpen()) {
            drawerNavigator.closeDrawer();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                AppUtils.trackEvent("onBackPressed", "fm.getBackStackEntryCount() == 0");
                String leaveMessage = App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@leave_app_message");
                // The message is the localised @leave_app_message, or "Exit @APPNAME@?" when that
                // lookup returns null. @APPNAME@ is then replaced with the localised app name.
                LoadingDialog2 builder = new LoadingDialog2(this, 3)

                        // Message or Info Text
                        .setMessage((leaveMessage != null ? leaveMessage : "Exit @APPNAME@?").replace("@APPNAME@", App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName())))
                        .setPositiveButton("Yes")
                        .setPositiveListener(new LoadingDialog2.ChoiceListener() {
                            @Override
                            public void onChoice(LoadingDialog2 dialog) {
                                dialog.cancel();

                                AppUtils.clearAppCache();

                                // Only on "Yes" does the default back handling run, after clearing
                                // the app cache; with an empty back stack, that finishes the
                                // activity.
                                MainActivity.super.onBackPressed();

                            }
                        })
                        .setNegativeButton("Cancel");

                builder.setCancelable(true);
                builder.show();
            } else {
                AppUtils.trackEvent("onBackPressed", "popBackStack");
                // Entry 0 is the oldest fragment on the stack, so the guard checks the fragment
                // first pushed over the pager.
                String className = fm.getBackStackEntryAt(0).getName();
                AppUtils.trackEvent("fmfmfmfm", className);
                if (!RegisterFragment.class.getSimpleName().contains(className)) {
                    // When the oldest entry is a LocationMapFragment and more than one entry is
                    // stacked, a pop is queued for each entry. The fm.popBackStack below then
                    // queues one more.
                    if ((LocationMapFragment.class.getSimpleName().contains(className)) && (getSupportFragmentManager().getBackStackEntryCount() > 1)) {
                        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }

                    fm.popBackStack();

                    selectedTab = -1;
                    invalidateOptionsMenu();

                    // Only the tab layout restores the title here. Position 0 uses the app name
                    // rule, 4 the "more" label, and others the menu name.
                    switch (config.getAppLayout()) {
                        case "1":
                            if (viewPager.getCurrentItem() == 0) {
                                switch (AppUtils.getAppId(MainActivity.this)) {
                                    case "com.zenbetix.retailcompany.hkshopcom":
                                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(0)));
                                        break;
                                    default:
                                        titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), config.getAppName()));
                                        break;
                                }
                            } else {
                                if (viewPager.getCurrentItem() == 4) {
                                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
                                } else {
                                    titleView.setText(App.sessionStore.getValue(AppUtils.getLanguage(prefs), App.preferenceStore.getName(viewPager.getCurrentItem())));
                                }
                            }
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.trackEvent(tag,"onDestroy");

        AppUtils.clearAppCache();

        if (notificationReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);


        if (talkTask != null) {
            talkTask.cancel(true);
            talkTask = null;
        }

        // Only a request; the runtime may ignore it.
        System.gc();
    }


    @Override
    public void onResume() {
        Log.i(tag,"onResume");
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_single_icon, menu);



        AppUtils.trackEvent("onCreateOptionsMenu", "onCreateOptionsMenu");
        if (talkIconData == null) {
            menu.findItem(R.id.talk).setVisible(false);
        } else {
            // A load starts only when no earlier task exists or the last one has FINISHED, so
            // repeated menu rebuilds do not stack loads.
            if (App.chatMessages == null && AppUtils.isOnline(this) && (talkTask == null || talkTask.getStatus() == AsyncTask.Status.FINISHED)) {
                talkTask = new LoadChatTask(this, this, AppUtils.getAndroidId(this), App.themeName);
                talkTask.execute();
            }
            menu.findItem(R.id.talk).setVisible(true);


            switch (config.getAppLayout()) {

                case "0":
                    // The drawer layout shows the info icon only while the pager itself is on the
                    // chat page.
                    if (App.talkTabIndex != -1 && viewPager.getCurrentItem() == App.talkTabIndex) {
                        menu.findItem(R.id.talk).setIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.info, 0.6f, 0.6f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AppUtils.trackEvent("menu talk", "clicked");
                                if (viewPager.getCurrentItem() == App.talkTabIndex)
                                    ((TalkFragment) ((PageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).showInfoDialog(MainActivity.this, App.talkTabIndex);
                                return true;
                            }
                        });
                    } else {
                        // The chat icon bitmap is drawn at 1.8 times its size, while the info
                        // drawable is drawn at 0.6.
                        menu.findItem(R.id.talk).setIcon(AppUtils.resourceToScaledDrawable(getResources(), talkIcon, 1.8f, 1.8f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AppUtils.trackEvent("menu talk", "clicked");
                                openTalk();
                                return true;
                            }
                        });
                    }
                    break;

                case "1":

                    AppUtils.trackEvent("App.talkIcon_UniNum, position", App.talkTabIndex + " " + selectedTab);


                    // && binds tighter than ||, so there are two cases: the pager is on the chat
                    // page and it is not the "more" tab; or the pager is on the "more" tab while
                    // the overlay's menu index, selectedTab, is the chat entry.
                    if (App.talkTabIndex != -1 && viewPager.getCurrentItem() == App.talkTabIndex && viewPager.getCurrentItem() != 4 || App.talkTabIndex != -1 && selectedTab == App.talkTabIndex && viewPager.getCurrentItem() == 4) {
                        menu.findItem(R.id.talk).setIcon(AppUtils.resourceToScaledDrawable(getResources(), R.drawable.info, 0.6f, 0.6f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AppUtils.trackEvent("menu talk", "clicked");

                                // Chat entries beyond index 4 have no tab page of their own, so
                                // their info comes from showTalkInfo. Lower indexes ask the chat
                                // tab's fragment to show its dialog.
                                if (selectedTab > 4) {
                                    AppUtils.trackEvent("position", "" + selectedTab);
                                    AppUtils.trackEvent("check", "true");
                                    showTalkInfo(MainActivity.this, App.talkTabIndex);
                                } else
                                    ((TalkFragment) pagerAdapter.createTab(App.talkTabIndex)).showInfoDialog(MainActivity.this, App.talkTabIndex);

                                return true;
                            }
                        });
                    } else {
                        menu.findItem(R.id.talk).setIcon(AppUtils.resourceToScaledDrawable(getResources(), talkIcon, 1.8f, 1.8f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                AppUtils.trackEvent("menu talk", "clicked");
                                openTalk();
                                return true;
                            }
                        });
                    }
                    break;
            }



        }

        return true;
    }

    /**
     * Taps less than 1000 ms after the last accepted one are ignored; for example, a tap at 5600
     * ms after one at 5000 ms is dropped. Chat opens only when both the messages and the adapter
     * are loaded; otherwise a loading toast is shown. If no dialog exists yet, one is created; an
     * existing one is shown unless it is already visible.
     */
    public void openTalk() {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastPageChangeTime < 1000) return;
        lastPageChangeTime = SystemClock.elapsedRealtime();

        if (App.chatMessages != null && App.chatAdapter != null) {
            if (App.talkViewDialog == null) {
                App.talkViewDialog = new TalkViewDialog();
            } else if (!App.talkViewDialog.isShowing()) {
                App.talkViewDialog.show(getSupportFragmentManager(), "talk");
            }
        } else {
            Toast.makeText(this, "Message Loading...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads its own copy of the shared preferences from the given activity, so it can be called
     * with any activity. The text is the localised upload-receipt text for the content of the
     * given menu index.
     */
    public void showTalkInfo(Activity activity, int index){
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        String str =  App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(index));
        new AlertDialog.Builder(activity)
                .setTitle("Info")
                .setMessage(App.sessionStore.getValue(AppUtils.getLanguage(prefs), str))
                .show();
    }

    @Override
    public void onResult(Object result) {
        if(App.initNewsStorage()){
        if(result != null) {
            AppUtils.trackEvent("App.talkIcon_UniNum",App.talkTabIndex + " " + App.preferenceStore.getContent(App.talkTabIndex) + " " + App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(App.talkTabIndex)));
            String theHeader =  App.sessionStore.getValue(AppUtils.getLanguage(prefs),App.adConfig.getUploadReceiptText(App.preferenceStore.getContent(App.talkTabIndex)));
            App.chatAdapter = new ChatAdapter(MainActivity.this, App.serverHost, App.appVersionName, theHeader,(int)(prefs.getInt("screenWidth",720) * 0.48));
            App.talkViewDialog = new TalkViewDialog();
        } }
    }

    @Override
    public void onAttachFragment(Fragment f) {
        Log.i(tag,"onAttachFragment");
        super.onAttachFragment(f);
    }



    /**
     * Created in onCreate. It stays registered only between onStart and onStop.
     */
    public BroadcastReceiver notificationReceiver;

    @Override
    public void onStart() {
        super.onStart();

        // register the push notification receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter(NotificationReceiver.messageAction));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * One bottom tab: its pager position, localised label and unselected icon bitmap. The bitmap
     * is kept untinted so each re-tint starts from the original.
     */
    public class TabItem {
        int index;
        String label;
        Bitmap icon;

        TabItem(int index, String label, Bitmap icon) {
            this.index = index;
            this.label = label;
            this.icon = icon;


        }

        @Override
        public String toString() {
            return label;
        }

    }

}
