/*
 * Builds a MaterialDrawer slider inside the fragment's own layout, plus four parallel lists that
 * PageAdapter turns into pages. onCreateView loads preferences and starts the lists empty.
 * onActivityCreated then chooses the menu by app id and, when after-login items exist, by login
 * state; it adds one drawer item per menu entry from index 4 on and appends matching list entries,
 * so an item's identifier is also its index in every list. An ordinary click pops any back stack
 * and passes pageAdapter.getItem(identifier) to the hosting activity through NavigationListener;
 * identifier 999 and a RegisterFragment back stack are handled apart.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends BaseFragment {
    /**
     * Arguments key under which newInstance stores the title.
     */
    private static String ARG_TITLE = "title";
    /**
     * Built at the end of onActivityCreated; the click handler asks it for the page whose index
     * equals a drawer item's identifier.
     */
    public PageAdapter pageAdapter;
    private Drawer drawer;
    /**
     * setListener fills this, but every click replaces it with the hosting activity cast to
     * NavigationListener.
     */
    private NavigationListener listener;
    /**
     * Private preferences file named by R.string.KEY, the same file LoginTask writes the login
     * e-mail into; read here for the login flags.
     */
    private SharedPreferences prefs;
    private View rootView;

    /**
     * Parallel lists kept at the same length: entry i of each belongs to the drawer item with
     * identifier i, and entries 0 to 3 are empty strings.
     */
    List<String> titles;
    List<String> subtitles;
    List<String> keys;
    List<String> values;

    public static DrawerFragment newInstance(String title) {
        DrawerFragment fragment = new DrawerFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Loaded here because onActivityCreated, which reads prefs and fills the lists, runs only
        // after onCreateView.
        this.prefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
        this.rootView = layoutInflater.inflate(R.layout.fragment_simple_sample, viewGroup, false);

        // Fresh lists on each view creation, so building the drawer again starts from empty lists
        // instead of appending to old entries.
        titles = new ArrayList<>();
        subtitles = new ArrayList<>();
        keys = new ArrayList<>();
        values = new ArrayList<>();

        return this.rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void setListener(NavigationListener navigationListener) {
        this.listener = navigationListener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The slider background uses the theme's Navi_Bg color, the same color each item later
        // gets as its selected color, so a selected row keeps the background.
        DrawerBuilder drawerBuilder = new DrawerBuilder().withActivity(getActivity()).withTranslucentStatusBar(false).withSliderBackgroundColor(App.themeConfig.getColor("Navi_Bg"));
        String headerFont = App.themeConfig.getColorHex("Header_Font");
        // Inserting "80" after the leading '#' turns "#112233" into "#80112233", an #AARRGGBB
        // string with alpha 0x80; Color.parseColor throws IllegalArgumentException if Header_Font
        // is not a valid hex color.
        Color.parseColor(new StringBuilder(headerFont).insert(1, "80").toString());
        AppUtils.trackEvent("LEFT_DRAWER_MODE", "body");
        String appId = AppUtils.getAppId((Context) getActivity());
        // c starts at the char maximum 65535, which no case below matches, so the default branch
        // runs unless an app id check sets it to 0.
        char c = 65535;
        // The case value is tested against appId.hashCode() and equals then confirms the exact id,
        // so a different id with the same hash leaves c unchanged.
        switch (appId.hashCode()) {
            case 1644933742:
                if (appId.equals("com.zenbetix.sports.reformabit")) {
                    c = 0;
                }
                break;
        }
        switch (c) {
            // For this app id nothing is added: the drawer gets no items and PageAdapter gets four
            // empty lists.
            case 0:
                break;
            default:
                // Only when after-login items exist does the login state choose the menu;
                // otherwise the items already in preferenceStore are used and no mode is set.
                if (App.preferenceStore.hasAfterLoginItems) {
                    appId = AppUtils.getAppId((Context) getActivity());
                    // Reset to the sentinel so the second app id check starts fresh.
                    c = 65535;
                    switch (appId.hashCode()) {
                        case 1967718960:
                            if (appId.equals("com.zenbetix.retailcompany.hkshopcom")) {
                                c = 0;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            // appId is reused to hold the stored FB_Login value, which defaults to
                            // KEY_FB_NO_TOKEN.
                            appId = this.prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN);
                            int[] tabIcons;
                            // && binds tighter than ||, so the user counts as logged in when
                            // FB_Login equals KEY_FB_HAVE_PROFILE together with
                            // Fb_plus_Member_login, or when the other member-login flag is true on
                            // its own.
                            if (appId.equals(App.KEY_FB_HAVE_PROFILE) && this.prefs.getBoolean("Fb_plus_Member_login", false) || this.prefs.getBoolean("HKShop_Member_login", false)) {
                                AppUtils.trackEvent("MainActivity", "AfterLogin");
                                App.preferenceStore.setMode(MenuConfig.AFTER_LOGIN);
                                // setItems swaps the active menu, so getItemCount and the getters
                                // in the loop below read the chosen menu.
                                App.preferenceStore.setItems(App.preferenceStore.getAfterLoginItems());
                                tabIcons = MainActivity.tabIconsLoggedIn;
                            } else {
                                AppUtils.trackEvent("MainActivity", "BeforeLogin");
                                App.preferenceStore.setMode(MenuConfig.BEFORE_LOGIN);
                                App.preferenceStore.setItems(App.preferenceStore.getBeforeLoginItems());
                                tabIcons = MainActivity.tabIconsLoggedOut;
                            }

                            // The first four slots stay empty; drawer items start at index 4
                            for (int i = 0; i < 4; i++) {
                                titles.add("");
                                subtitles.add("");
                                keys.add("");
                                values.add("");
                            }

                            // Each pass adds one drawer item with identifier i and one entry to
                            // every list; when getItemCount() is at least 4 the lists end with
                            // that many entries, so with 7 items the identifiers are 4, 5 and 6.
                            for (int i = 4; i < App.preferenceStore.getItemCount(); i++) {
                                App.preferenceStore.getIcon(i);
                                String item = App.preferenceStore.getName(i);
                                // The shown name is the item's name looked up in sessionStore for
                                // the saved language; the icon is the resource id at i + 1 in the
                                // array chosen above, and text and icon use Font_Navi_List in both
                                // states with tinting on.
                                drawerBuilder.addDrawerItems(
                                        new PrimaryDrawerItem()
                                                .withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), item))
                                                .withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), tabIcons[i + 1])))
                                                .withIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIconTintingEnabled(true)
                                                .withSelectedColor(App.themeConfig.getColor("Navi_Bg"))
                                                .withIdentifier(i));

                                // The action string is looked up twice in actionMap, for the type
                                // and the view that PageAdapter reads from titles and subtitles at
                                // this identifier.
                                String link = App.preferenceStore.getAction(i);
                                titles.add(App.actionMap.getType(link));
                                subtitles.add(App.actionMap.getView(link));
                                keys.add(App.preferenceStore.getContent(i));
                                values.add(App.preferenceStore.getName(i));
                            }
                            break;
                        default:
                            // Same login choice as above, but without icon arrays: icons here come
                            // from iconMap.
                            appId = this.prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN);
                            if (appId.equals(App.KEY_FB_HAVE_PROFILE) && this.prefs.getBoolean("Fb_plus_Member_login", false) || this.prefs.getBoolean("HKShop_Member_login", false)) {
                                AppUtils.trackEvent("MainActivity", "AfterLogin");
                                App.preferenceStore.setMode(MenuConfig.AFTER_LOGIN);
                                App.preferenceStore.setItems(App.preferenceStore.getAfterLoginItems());
                            } else {
                                AppUtils.trackEvent("MainActivity", "BeforeLogin");
                                App.preferenceStore.setMode(MenuConfig.BEFORE_LOGIN);
                                App.preferenceStore.setItems(App.preferenceStore.getBeforeLoginItems());
                            }
                            for (int i = 0; i < 4; i++) {
                                titles.add("");
                                subtitles.add("");
                                keys.add("");
                                values.add("");
                            }

                            for (int i = 4; i < App.preferenceStore.getItemCount(); i++) {
                                String tab = App.preferenceStore.getIcon(i);
                                String item = App.preferenceStore.getName(i);
                                // iconMap holds each icon as Base64 text under the item's icon
                                // name; flag 0 is Base64.DEFAULT, and decodeByteArray turns the
                                // bytes into the bitmap.
                                byte[] bytes = Base64.decode(App.iconMap.getImage(tab), 0);

                                drawerBuilder.addDrawerItems(
                                        new PrimaryDrawerItem()
                                                .withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), item))
                                                .withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)))
                                                .withIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIconTintingEnabled(true)
                                                .withSelectedColor(App.themeConfig.getColor("Navi_Bg"))
                                                .withIdentifier(i));

                                String link = App.preferenceStore.getAction(i);
                                titles.add(App.actionMap.getType(link));
                                subtitles.add(App.actionMap.getView(link));
                                keys.add(App.preferenceStore.getContent(i));
                                values.add(App.preferenceStore.getName(i));
                            }
                            break;
                    }
                } else {
                    // The padding comes before the app id check in this branch but leaves the
                    // lists in the same state as in the other branches.
                    for (int i = 0; i < 4; i++) {
                        titles.add("");
                        subtitles.add("");
                        keys.add("");
                        values.add("");
                    }

                    // c still holds 65535 here, since only the default branch of the first switch
                    // leads here, so no reset is needed before this check.
                    appId = AppUtils.getAppId((Context) getActivity());
                    switch (appId.hashCode()) {
                        case 1967718960:
                            if (appId.equals("com.zenbetix.retailcompany.hkshopcom")) {
                                c = 0;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            // No login check runs on this path, so icons always come from
                            // tabIconsLoggedIn at index i.
                            for (int i = 4; i < App.preferenceStore.getItemCount(); i++) {
                                App.preferenceStore.getIcon(i);
                                String item = App.preferenceStore.getName(i);
                                drawerBuilder.addDrawerItems(
                                        new PrimaryDrawerItem()
                                                .withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), item))
                                                .withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), MainActivity.tabIconsLoggedIn[i])))
                                                .withIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIconTintingEnabled(true)
                                                .withSelectedColor(App.themeConfig.getColor("Navi_Bg"))
                                                .withIdentifier(i));
                                String link = App.preferenceStore.getAction(i);
                                titles.add(App.actionMap.getType(link));
                                subtitles.add(App.actionMap.getView(link));
                                keys.add(App.preferenceStore.getContent(i));
                                values.add(App.preferenceStore.getName(i));
                            }
                            break;
                        default:
                            // Same items as above, with icons decoded from iconMap Base64 text.
                            for (int i = 4; i < App.preferenceStore.getItemCount(); i++) {
                                String tab = App.preferenceStore.getIcon(i);
                                String item = App.preferenceStore.getName(i);
                                byte[] bytes = Base64.decode(App.iconMap.getImage(tab), 0);
                                drawerBuilder.addDrawerItems(
                                        new PrimaryDrawerItem()
                                                .withName(App.sessionStore.getValue(AppUtils.getLanguage(prefs), item))
                                                .withTypeface(App.appTypeface)
                                                .withTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedTextColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)))
                                                .withIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withSelectedIconColor(App.themeConfig.getColor("Font_Navi_List"))
                                                .withIconTintingEnabled(true)
                                                .withSelectedColor(App.themeConfig.getColor("Navi_Bg"))
                                                .withIdentifier(i));

                                String link = App.preferenceStore.getAction(i);
                                titles.add(App.actionMap.getType(link));
                                subtitles.add(App.actionMap.getView(link));
                                keys.add(App.preferenceStore.getContent(i));
                                values.add(App.preferenceStore.getName(i));
                            }
                            break;
                    }
                }
                break;
        }

        // Built only after every list is filled; PageAdapter receives these lists along with the
        // app-wide config and stores.
        pageAdapter = new PageAdapter(
                getActivity(),
                prefs,
                AppUtils.getAppId((Context) getActivity()),
                getActivity().getSupportFragmentManager(),
                titles,
                subtitles,
                keys,
                values,
                App.themeConfig,
                App.sessionStore,
                App.adConfig,
                App.preferenceStore,
                App.languageList,
                App.actionMap,
                App.configId,
                App.serverHost,
                App.appVersionName);

        AppUtils.trackEvent("LEFT_DRAWER_MODE", "onClick");
        // onItemClick gets the clicked view, its position and the drawer item; navigation uses the
        // identifier, not the position.
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                // Throws ClassCastException if the hosting activity does not implement
                // NavigationListener.
                DrawerFragment.this.listener = (NavigationListener) DrawerFragment.this.getActivity();
                if (iDrawerItem != null) {
                    // Identifier 999 opens a fixed web page in a WebViewFragment colored with
                    // Header_Font and Header, sent with stackPop true and position 0 instead of a
                    // PageAdapter page.
                    if (iDrawerItem.getIdentifier() == 999L) {
                        WebViewFragment webViewFragment = WebViewFragment.newInstance("https://www.zenbetix.com/hk/", App.themeConfig.getColor("Header_Font"), App.themeConfig.getColor("Header"));
                        if (DrawerFragment.this.listener != null) {
                            DrawerFragment.this.listener.onNavigate(true, webViewFragment, 0);
                        }
                    } else {
                        if (DrawerFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            // Entry 0 is the oldest on the back stack.
                            String name = DrawerFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getName();
                            AppUtils.trackEvent("fmfmfmfm", name);
                            // If the bottom entry's name is part of "RegisterFragment", for
                            // example "RegisterFragment" itself, the click is ignored and nothing
                            // is popped.
                            if (RegisterFragment.class.getSimpleName().contains(name)) {
                                return false;
                            }
                            // popBackStack only queues a pop, so the count stays the same during
                            // the loop and one pop is queued per entry.
                            for (int j = 0; j < DrawerFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryCount(); j++) {
                                DrawerFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                        if (DrawerFragment.this.listener != null) {
                            // The identifier serves as both the page index into PageAdapter and
                            // the position; stackPop is false here.
                            DrawerFragment.this.listener.onNavigate(false, DrawerFragment.this.pageAdapter.getItem((int) iDrawerItem.getIdentifier()), (int) iDrawerItem.getIdentifier());
                        }
                    }
                }
                // Returning false leaves the click to the drawer library's default handling.
                return false;
            }
        });
        // Restores the drawer's saved state from the bundle, which is null on a first creation.
        drawerBuilder.withSavedInstance(bundle);
        // buildView builds the slider without attaching it to the activity; the next lines close
        // it and add it into this fragment's rootView container.
        this.drawer = drawerBuilder.buildView();
        this.drawer.closeDrawer();
        ((ViewGroup) this.rootView.findViewById(R.id.rootView)).addView(this.drawer.getSlider());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // drawer.saveInstanceState writes the drawer's state into the bundle and returns it;
        // drawer is set only in onActivityCreated, so this relies on that having run.
        super.onSaveInstanceState(this.drawer.saveInstanceState(bundle));
    }
}
