/*
 * Builds the pages of a swipeable pager. Each page position is described by four parallel string
 * lists: action type, view type, content and name. The pager asks getCount for the number of pages
 * and getItem for each page, and getItem logs the position before passing it to buildFragment.
 * buildFragment first checks for the localized "more" tab. Otherwise it maps the app id to a
 * project number, which picks one of three nested switch tables keyed by action type and then view
 * type. The helper objects given to the constructor are passed on to the fragments that need them,
 * and the host activity serves as the navigation listener.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenbetix.como.library.App;

import java.util.List;

/**
 * Because this extends FragmentStatePagerAdapter, getItem can be called again for a position whose
 * earlier fragment was destroyed, so a page must be rebuildable from the lists and helpers alone.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    /**
     * Read only by webView pages, where it is passed to setNavigation together with the position's
     * action.
     */
    private int columnCount;

    /**
     * These four lists are parallel and indexed by page position. getCount uses only
     * actionTypes.size(), so a shorter viewTypes, contents or names list throws
     * IndexOutOfBoundsException in buildFragment.
     */
    private List<String> actionTypes;
    private List<String> viewTypes;
    private List<String> contents;
    private List<String> names;

    /**
     * The same object as activity, cast once so it can be set as the listener of the "more" drawer
     * fragment.
     */
    private NavigationListener hostActivity;
    private FragmentManager fragmentManager;

    /**
     * Maps an action string, taken from urlResolver for a position, to the value that configures a
     * videoView list.
     */
    private SettingsMap categoryResolver;
    /**
     * Answers per-position lookups: getAction for videoView and webView pages, and getContent for
     * groupedVideoView pages.
     */
    private MenuConfig urlResolver;
    /**
     * Public and replaced each time the "more" tab is built, so it refers to the most recently
     * created drawer fragment.
     */
    public DrawerFragment tabMoreFragment;

    /**
     * menuLoader and productLoader are passed to the init calls of the login and album fragments,
     * and productLoader also configures videoView lists.
     */
    private NestedSettings menuLoader;
    ThemeColors productLoader;
    private StoreInfoMap newsLoader;
    private ParamList videoLoader;

    String appName;
    String appLogo;
    /**
     * Set from the constructor's headerId. It decides which project table buildFragment uses, and
     * a null value would make its String switch throw NullPointerException.
     */
    String appId;

    private Activity activity;
    /**
     * Used to read the current language for the "more" tab lookup and, in project 1, to clear the
     * member login on logout.
     */
    private SharedPreferences preferences;

    public PageAdapter(Activity activity, SharedPreferences preferences, String headerId, FragmentManager fragmentManager,
                       List<String> actionTypes, List<String> viewTypes, List<String> contents, List<String> names,
                       ThemeColors productLoader, NestedSettings menuLoader, StoreInfoMap newsLoader, MenuConfig urlResolver, ParamList videoLoader, SettingsMap categoryResolver,
                       int columnCount, String appName, String appLogo) {

        super(fragmentManager);
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement
        // NavigationListener, instead of failing later when a page is built.
        hostActivity = (NavigationListener) activity;
        this.preferences = preferences;
        appId = headerId;
        this.fragmentManager = fragmentManager;

        this.actionTypes = actionTypes;
        this.viewTypes = viewTypes;
        this.contents = contents;
        this.names = names;

        this.productLoader = productLoader;
        this.menuLoader = menuLoader;
        this.newsLoader = newsLoader;
        this.urlResolver = urlResolver;
        this.videoLoader = videoLoader;

        this.categoryResolver = categoryResolver;
        this.columnCount = columnCount;
        this.appName = appName;
        this.appLogo = appLogo;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Logs the position as a string. No fragment is cached here, so each call creates a new
        // instance.
        AppUtils.trackEvent("position", position + "");
        return buildFragment(position);
    }

    @Override
    public int getCount() {
        // The page count depends on this list only, and an empty list gives a pager with no pages.
        return actionTypes.size();
    }

    public BaseFragment buildFragment(int position) {

        // Stays null when no branch matches the action type and view type pair, and buildFragment
        // then returns null.
        BaseFragment fragment = null;

        String actionType = actionTypes.get(position);
        String viewType = viewTypes.get(position);
        String content = contents.get(position);
        String name = names.get(position);

        // These four values are logged for every page, including the "more" tab, before any
        // branching.
        AppUtils.trackEvent("action_type", actionType);
        AppUtils.trackEvent("view_type", viewType);
        AppUtils.trackEvent("content", content);
        AppUtils.trackEvent("name", name);

        // The "more" tab is found by comparing the action type with the text stored under
        // "@bottom_tab_more" for the language read from preferences. The check comes before the
        // app id mapping, so it works in every project and returns early. For example, if that
        // lookup returns "More" and the action type is "More", a DrawerFragment titled "More" is
        // returned.
        if (actionType.equals(App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@bottom_tab_more"))) {
            tabMoreFragment = DrawerFragment.newInstance(App.sessionStore.getValue(AppUtils.getLanguage(preferences), "@bottom_tab_more"));
            tabMoreFragment.setListener(hostActivity);
            return tabMoreFragment;
        }

        // Stays -1 for an app id that is not listed. Because only 0 and 1 are tested below, -1, 2,
        // 3 and 4 all lead to the final default table.
        int projectId = -1;

        switch (appId) {
            case "com.zenbetix.sports.reformabit":
                projectId = 0;
                break;
            case "com.zenbetix.retailcompany.hkshopcom":
                projectId = 1;
                break;
            case "com.zenbetix.demo.appbuilder":
                projectId = 2;
                break;
            case "com.zenbetix.appbuilder.manager":
                projectId = 3;
                break;
            case "com.appone.mobilebuilder.manager":
                projectId = 4;
                break;
        }

        // Projects 0 and 1 have their own tab sets; every other app uses the default one
        if (projectId == 0) {
            switch (actionType) {
                case "appController":
                    switch (viewType) {
                        case "settingView":
                            // Most fragments receive the page position so they can tell which tab
                            // they are on.
                            fragment = new SettingsFragment();
                            ((SettingsFragment)fragment).setPosition(position);
                            break;
                        case "locationView":
                            fragment = new LocationListFragment();
                            ((LocationListFragment)fragment).setSelectedPosition(position);
                            ((LocationListFragment)fragment).setFragmentTitle(name);
                            break;
                        case "myInfoView":
                            fragment = new MyInfoFragment();
                            ((MyInfoFragment)fragment).setPosition(position);
                            break;
                        case "staffListView":
                            // The staff grid gets a fixed position of 0, not the page position,
                            // and reads its list from this position's content string.
                            fragment = new StaffGridFragment();
                            ((StaffGridFragment)fragment).setPosition(0);
                            ((StaffGridFragment)fragment).setFragmentTitle(name);
                            ((StaffGridFragment)fragment).setStaffListContent(content);
                            break;
                        case "loginAccountView":
                        case "logoutAccountView":
                        case "registerAccountView":
                            // The login, logout and register view types all get the same fragment.
                            // Its init receives the position and name but not the view type.
                            fragment = new FacebookLoginFragment();
                            ((FacebookLoginFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                            break;
                        case "contactUsView":
                            fragment = new ContactUsFragment();
                            ((ContactUsFragment)fragment).setPosition(position);
                            break;
                    }
                    break;
                case "serverRequest":
                    switch (viewType) {
                        case "newsView":
                            fragment = new NewsFragment();
                            ((NewsFragment)fragment).setPositionAndTitle(position, name);
                            break;
                        case "albumView":
                            fragment = new AlbumListFragment();
                            ((AlbumListFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                            break;
                        case "videoView":
                            fragment = new GeneralListFragment();
                            ((GeneralListFragment)fragment).setPosition(position);
                            // The action for this position is looked up in urlResolver and then
                            // used as the key into categoryResolver. The result configures the
                            // list.
                            String action = urlResolver.getAction(position);
                            ((GeneralListFragment)fragment).configure(categoryResolver.getValue(action), productLoader, name, appName, appLogo);
                            break;
                        case "productView":
                            // In this project a product page is a ProductListFragment2 with a
                            // fixed position of 0, keyed by the content string. The other tables
                            // use ProductTabFragment instead.
                            fragment = new ProductListFragment2();
                            ((ProductListFragment2)fragment).setPosition(0);
                            ((ProductListFragment2)fragment).setFragmentTitle(name);
                            ((ProductListFragment2)fragment).setContentKey(content);
                            break;
                        case "groupedVideoView":
                            fragment = new TopTabFragment();
                            ((TopTabFragment)fragment).setPosition(position);
                            ((TopTabFragment)fragment).setContent(urlResolver.getContent(position));
                            break;
                        case "myVideoView":
                            fragment = new MyVideoFragment();
                            ((MyVideoFragment)fragment).setPosition(position);
                            ((MyVideoFragment)fragment).setName(name);
                            break;
                    }
                    break;
                case "openCamera":
                    // cameraView is the only view type handled under openCamera, so any other view
                    // type there returns null.
                    switch (viewType) {
                        case "cameraView":
                            fragment = new TalkFragment();
                            ((TalkFragment)fragment).setSelectedPosition(position);
                            break;
                    }
                    break;
                // webView is matched by action type alone, and its view type is ignored.
                case "webView":
                    fragment = new GeneralWebFragment();
                    ((GeneralWebFragment)fragment).setPosition(position);
                    ((GeneralWebFragment)fragment).setNavigation(urlResolver.getAction(position), columnCount);
                    break;
            }
        } else if (projectId == 1) {
            switch (actionType) {
                case "appController":
                    switch (viewType) {
                        case "settingView":
                            fragment = new SettingsFragment();
                            ((SettingsFragment)fragment).setPosition(position);
                            break;
                        case "locationView":
                            fragment = new LocationListFragment();
                            ((LocationListFragment)fragment).setSelectedPosition(position);
                            ((LocationListFragment)fragment).setFragmentTitle(name);
                            break;
                        case "myInfoView":
                            fragment = new MyInfoFragment();
                            ((MyInfoFragment)fragment).setPosition(position);
                            break;
                        // registerAccountView has no case in this table, so in project 1 it
                        // returns null.
                        case "loginAccountView":
                        case "logoutAccountView":
                            // Logs the app id before the nested switch on it picks a login
                            // implementation.
                            AppUtils.trackEvent("realAppId", appId);
                            switch (appId) {
                                case "com.zenbetix.retailcompany.hkshopcom":
                                    if (viewType.equals("loginAccountView")) {
                                        LoginFragment loginFragment = new LoginFragment();
                                        loginFragment.setPosition(position);
                                        // Returned directly rather than through the shared return
                                        // at the end, because it is held in a local variable, not
                                        // in fragment.
                                        return loginFragment;
                                    } else if (viewType.equals("logoutAccountView")) {
                                        // Logout builds no page. It clears the stored member login
                                        // through a preferences editor and restarts the activity,
                                        // leaving fragment null.
                                        AppUtils.clearMemberLogin(preferences.edit());
                                        AppUtils.restartActivity(activity);
                                    }
                                    break;
                                default:
                                    fragment = new FacebookLoginFragment();
                                    ((FacebookLoginFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                                    break;
                            }
                            break;
                        case "contactUsView":
                            fragment = new ContactUsFragment();
                            ((ContactUsFragment)fragment).setPosition(position);
                            break;
                        case "qrView":
                            // The QR scanner appears only in this project's table.
                            AppUtils.trackEvent("qrView", "ready");
                            fragment = new QrScannerFragment();
                            ((QrScannerFragment)fragment).setPosition(position);
                            break;
                    }
                    break;
                case "serverRequest":
                    switch (viewType) {
                        case "newsView":
                            fragment = new NewsFragment();
                            ((NewsFragment)fragment).setPositionAndTitle(position, name);
                            break;
                        case "albumView":
                            fragment = new AlbumListFragment();
                            ((AlbumListFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                            break;
                        case "videoView":
                            fragment = new GeneralListFragment();
                            ((GeneralListFragment)fragment).setPosition(position);
                            String action = urlResolver.getAction(position);
                            ((GeneralListFragment)fragment).configure(categoryResolver.getValue(action), productLoader, name, appName, appLogo);
                            break;
                        case "productView":
                            // Here the product page is a ProductTabFragment that receives the real
                            // page position.
                            fragment = new ProductTabFragment();
                            ((ProductTabFragment)fragment).setPosition(position);
                            break;
                    }
                    break;
                case "openCamera":
                    switch (viewType) {
                        case "cameraView":
                            fragment = new TalkFragment();
                            ((TalkFragment)fragment).setSelectedPosition(position);
                            break;
                    }
                    break;
                case "webView":
                    fragment = new GeneralWebFragment();
                    ((GeneralWebFragment)fragment).setPosition(position);
                    ((GeneralWebFragment)fragment).setNavigation(urlResolver.getAction(position), columnCount);
                    break;
            }
        } else {
            switch (actionType) {
                case "appController":
                    switch (viewType) {
                        case "settingView":
                            fragment = new SettingsFragment();
                            ((SettingsFragment)fragment).setPosition(position);
                            break;
                        case "locationView":
                            fragment = new LocationListFragment();
                            ((LocationListFragment)fragment).setSelectedPosition(position);
                            ((LocationListFragment)fragment).setFragmentTitle(name);
                            break;
                        case "myInfoView":
                            fragment = new MyInfoFragment();
                            ((MyInfoFragment)fragment).setPosition(position);
                            break;
                        case "loginAccountView":
                        case "logoutAccountView":
                        case "registerAccountView":
                            // The same as in project 0: the three account view types share one
                            // fragment and are not told apart.
                            fragment = new FacebookLoginFragment();
                            ((FacebookLoginFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                            break;
                        case "contactUsView":
                            fragment = new ContactUsFragment();
                            ((ContactUsFragment)fragment).setPosition(position);
                            break;
                    }
                    break;
                case "serverRequest":
                    switch (viewType) {
                        case "newsView":
                            fragment = new NewsFragment();
                            ((NewsFragment)fragment).setPositionAndTitle(position, name);
                            break;
                        case "albumView":
                            fragment = new AlbumListFragment();
                            ((AlbumListFragment)fragment).init(position, productLoader, menuLoader, appName, appLogo, name);
                            break;
                        case "videoView":
                            fragment = new GeneralListFragment();
                            ((GeneralListFragment)fragment).setPosition(position);
                            String action = urlResolver.getAction(position);
                            ((GeneralListFragment)fragment).configure(categoryResolver.getValue(action), productLoader, name, appName, appLogo);
                            break;
                        case "productView":
                            // Product pages use ProductTabFragment with the page position, as in
                            // project 1.
                            fragment = new ProductTabFragment();
                            ((ProductTabFragment)fragment).setPosition(position);
                            break;
                    }
                    break;
                case "openCamera":
                    switch (viewType) {
                        case "cameraView":
                            fragment = new TalkFragment();
                            ((TalkFragment)fragment).setSelectedPosition(position);
                            break;
                    }
                    break;
                case "webView":
                    fragment = new GeneralWebFragment();
                    ((GeneralWebFragment)fragment).setPosition(position);
                    ((GeneralWebFragment)fragment).setNavigation(urlResolver.getAction(position), columnCount);
                    break;
            }
        }

        // Null when no table entry matched. Every other path sets fragment or returns early.
        return fragment;
    }
}
