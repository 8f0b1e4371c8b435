/*
 * Supplies one fragment per tab to a FragmentPagerAdapter from four parallel lists (types, view
 * names, params and extras) indexed by tab position. getCount uses the size of types, so the other
 * lists must be at least as long. createTab first checks for the localized "more" tab, then
 * chooses a fragment by app id, tab type and view name. It configures that fragment with the
 * position and the stores passed to the constructor. Any combination with no matching case yields
 * null.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenbetix.como.library.App;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private NavigationListener listener;
	private SharedPreferences prefs;
	private ParamList sessionStore;
	private NestedSettings itemStore;
	ThemeColors contentStore;
	private StoreInfoMap pageStore;
	private MenuConfig dataMapper;
	private SettingsMap keyMapper;
	private FragmentManager fragmentManager;
	/**
	 * Passed along with the tab's action to web fragments.
	 */
	private int sectionIndex;

	private List<String> types;
	private List<String> viewNames;
	private List<String> params;
	private List<String> extras;

	/**
	 * Set when createTab builds the "more" tab, so other code can reach that drawer; it stays null
	 * until then.
	 */
	public DrawerFragment moreTab;
	/**
	 * ownerId and ownerKey are passed unchanged to the fragments built with init or configure.
	 */
	String ownerId;
	String appId;
	String ownerKey;

	public TabPagerAdapter(NavigationListener _listener,
						   SharedPreferences _prefs,
						   String _appId,
						   FragmentManager _fragmentManager,
						   List<String> _types,
						   List<String> _viewNames,
						   List<String> _extras,
						   List<String> _params,
						   ThemeColors _contentStore,
						   NestedSettings _itemStore,
						   StoreInfoMap _pageStore,
						   MenuConfig _dataMapper,
						   ParamList _sessionStore,
						   SettingsMap _keyMapper,
						   int _sectionIndex,
						   String ownerId,
						   String ownerKey
	) {
		super(_fragmentManager);
		listener = _listener;
		prefs = _prefs;
		appId = _appId;
		fragmentManager = _fragmentManager;
		types = _types;
		viewNames = _viewNames;
		extras = _extras;
		params = _params;
		contentStore = _contentStore;
		itemStore = _itemStore;
		pageStore = _pageStore;
		dataMapper = _dataMapper;
		sessionStore = _sessionStore;
		keyMapper = _keyMapper;
		sectionIndex = _sectionIndex;
		this.ownerId = ownerId;
		this.ownerKey = ownerKey;
	}

	@Override
	public Fragment getItem(int i){
		// FragmentPagerAdapter keeps the fragments it has created, so this runs only when the
		// pager needs a fragment it doesn't already hold.
		return createTab(i);
	}

	@Override
	public int getCount() {
		// The tab count follows types alone; the other three lists are read at the same index.
		return types.size();
	}

	public Fragment createTab(final int selectedPosition) {
		BaseFragment fragment = null;
		// All four entries are read before any check, so a list shorter than types throws
		// IndexOutOfBoundsException for that position.
		String type = types.get(selectedPosition);
		String viewName = viewNames.get(selectedPosition);
		String param = params.get(selectedPosition);
		String extra = extras.get(selectedPosition);

		// A tab whose type equals the "@bottom_tab_more" string for the current language becomes a
		// DrawerFragment, whatever the app id. The drawer gets the adapter's listener.
		if (type.equals(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"))) {
			moreTab = DrawerFragment.newInstance(App.sessionStore.getValue(AppUtils.getLanguage(prefs), "@bottom_tab_more"));
			moreTab.setListener(listener);
			return moreTab;
		}

		// One app id has its own table of fragments; every other id, including the three listed
		// below, uses the default table.
		switch (appId) {
			case "com.zenbetix.sports.reformabit":
				switch (type) {

					// App Controller
					case "appController":
						switch (viewName) {
							case "myInfoView":
								MyInfoFragment myInfoFragment = new MyInfoFragment();
								fragment = myInfoFragment;
								myInfoFragment.setPosition(selectedPosition);
								break;
							case "settingView":
								SettingsFragment settingsFragment = new SettingsFragment();
								fragment = settingsFragment;
								settingsFragment.setPosition(selectedPosition);
								break;
							case "contactUsView":
								ContactUsFragment contactUsFragment = new ContactUsFragment();
								fragment = contactUsFragment;
								contactUsFragment.setPosition(selectedPosition);
								break;
							case "locationView":
								LocationListFragment locationListFragment = new LocationListFragment();
								fragment = locationListFragment;
								locationListFragment.setSelectedPosition(selectedPosition);
								locationListFragment.setFragmentTitle(param);
								break;
							case "staffListView":
								// The staff grid is always set to position 0 rather than the tab's
								// position, and extra supplies its list content.
								StaffGridFragment productGridFragment = new StaffGridFragment();
								fragment = productGridFragment;
								productGridFragment.setPosition(0);
								productGridFragment.setFragmentTitle(param);
								productGridFragment.setStaffListContent(extra);
								break;

							// Login screen for the retail app, Facebook login otherwise
							case "loginAccountView":
							case "logoutAccountView":
							case "registerAccountView":
								if (appId.equals("com.zenbetix.retailcompany.hkshopcom")) {
									LoginFragment loginFragment = new LoginFragment();
									loginFragment.setPosition(selectedPosition);
									fragment = loginFragment;
								} else {
									FacebookLoginFragment facebookLoginFragment = new FacebookLoginFragment();
									facebookLoginFragment.init(selectedPosition, contentStore, itemStore, ownerId, ownerKey, param);
									// Returns at once instead of through the common return at the
									// end; the caller gets the same fragment either way.
									return facebookLoginFragment;
								}
								break;
						}
						break;

					// Camera
					case "openCamera":
						switch (viewName) {
							case "cameraView":
								TalkFragment talkFragment = new TalkFragment();
								fragment = talkFragment;
								talkFragment.setSelectedPosition(selectedPosition);
								break;
						}
						break;

					// Web
					case "webView":
						GeneralWebFragment generalWebFragment = new GeneralWebFragment();
						fragment = generalWebFragment;
						generalWebFragment.setPosition(selectedPosition);
						// Web tabs receive this position's action from dataMapper together with
						// sectionIndex.
						generalWebFragment.setNavigation(dataMapper.getAction(selectedPosition), sectionIndex);
						break;

					// Server request
					case "serverRequest":
						switch (viewName) {

							// News
							case "newsView":
								NewsFragment newsFragment = new NewsFragment();
								fragment = newsFragment;
								newsFragment.setPositionAndTitle(selectedPosition, param);
								break;

							// Albums
							case "albumView":
								AlbumListFragment albumListFragment = new AlbumListFragment();
								fragment = albumListFragment;
								albumListFragment.init(selectedPosition, contentStore, itemStore, ownerId, ownerKey, param);
								break;

							// Grouped Video
							case "groupedVideoView":
								TopTabFragment groupedVideoFragment = new TopTabFragment();
								fragment = groupedVideoFragment;
								groupedVideoFragment.setPosition(selectedPosition);
								// Grouped video tabs take their content from dataMapper for this
								// position.
								groupedVideoFragment.setContent(dataMapper.getContent(selectedPosition));
								break;

							// My Video
							case "myVideoView":
								MyVideoFragment myVideoFragment = new MyVideoFragment();
								fragment = myVideoFragment;
								myVideoFragment.setPosition(selectedPosition);
								myVideoFragment.setName(param);
								break;

							// Video
							case "videoView":
								GeneralListFragment generalListFragment = new GeneralListFragment();
								fragment = generalListFragment;
								generalListFragment.setPosition(selectedPosition);
								// The content name is found in two steps: first the tab's action
								// from dataMapper, then that action looked up in keyMapper.
								String action = dataMapper.getAction(selectedPosition);
								String contentName = keyMapper.getValue(action);
								generalListFragment.configure(contentName, contentStore, param, ownerId, ownerKey);
								break;

							// Products
							case "productView":
								ProductListFragment2 productListFragment2 = new ProductListFragment2();
								fragment = productListFragment2;
								// As with the staff grid, the position is fixed at 0; extra
								// supplies the content key.
								productListFragment2.setPosition(0);
								productListFragment2.setFragmentTitle(param);
								productListFragment2.setContentKey(extra);
								break;

						}
						break;
				}
				break;

			case "com.appone.mobilebuilder.manager":
			case "com.zenbetix.appbuilder.manager":
			case "com.zenbetix.demo.appbuilder":
			// The three listed ids share this table with every id not matched above.
			default:
				switch (type) {

					// App Controller
					case "appController":
						switch (viewName) {
							case "myInfoView":
								MyInfoFragment myInfoFragment = new MyInfoFragment();
								fragment = myInfoFragment;
								myInfoFragment.setPosition(selectedPosition);
								break;

							case "qrView":
								// Shows LoginFragment until the stored "HKShop_Member_login" flag
								// is true, then the QR scanner. The flag is read only when this
								// tab is created, so a later login does not swap the fragment by
								// itself.
								boolean isLogin = prefs.getBoolean("HKShop_Member_login" , false);
								if(!isLogin ) {
									LoginFragment loginFragment = new LoginFragment();
									fragment = loginFragment;
									loginFragment.setPosition(selectedPosition);
								}else{
									AppUtils.trackEvent("qrView", "ready");
									QrScannerFragment qrScannerFragment = new QrScannerFragment();
									fragment = qrScannerFragment;
									qrScannerFragment.setPosition(selectedPosition);
								}

								break;

							case "settingView":
								SettingsFragment settingsFragment = new SettingsFragment();
								fragment = settingsFragment;
								settingsFragment.setPosition(selectedPosition);
								break;

							case "contactUsView":
								ContactUsFragment contactUsFragment = new ContactUsFragment();
								fragment = contactUsFragment;
								contactUsFragment.setPosition(selectedPosition);
								break;

							case "locationView":
								LocationListFragment locationListFragment = new LocationListFragment();
								fragment = locationListFragment;
								locationListFragment.setSelectedPosition(selectedPosition);
								locationListFragment.setFragmentTitle(param);
								break;

							case "registerAccountView":
							case "loginAccountView":
								// Both the register view and the login view give LoginFragment for
								// the one app id checked here and FacebookLoginFragment for all
								// others.
								if (appId.equals("com.zenbetix.retailcompany.hkshopcom")) {
									LoginFragment loginFragment = new LoginFragment();
									fragment = loginFragment;
									loginFragment.setPosition(selectedPosition);
								} else {
									FacebookLoginFragment facebookLoginFragment = new FacebookLoginFragment();
									facebookLoginFragment.init(selectedPosition, contentStore, itemStore, ownerId, ownerKey, param);
									fragment = facebookLoginFragment;
								}

								break;

							case "logoutAccountView":

								// Logout makes the same choice as login, but it also logs the app
								// id first.
								AppUtils.trackEvent("realAppId", appId);

								if (appId.equals("com.zenbetix.retailcompany.hkshopcom")) {
									LoginFragment loginFragment = new LoginFragment();
									fragment = loginFragment;
									loginFragment.setPosition(selectedPosition);
								} else {
									FacebookLoginFragment facebookLoginFragment = new FacebookLoginFragment();
									facebookLoginFragment.init(selectedPosition, contentStore, itemStore, ownerId, ownerKey, param);
									fragment = facebookLoginFragment;
								}

								break;
						}
						break;

					// Camera
					case "openCamera":
						switch (viewName) {
							case "cameraView":
								TalkFragment talkFragment = new TalkFragment();
								fragment = talkFragment;
								talkFragment.setSelectedPosition(selectedPosition);
								break;
						}
						break;

					// Web
					case "webView":
						GeneralWebFragment generalWebFragment = new GeneralWebFragment();
						fragment = generalWebFragment;
						generalWebFragment.setPosition(selectedPosition);
						generalWebFragment.setNavigation(dataMapper.getAction(selectedPosition), sectionIndex);
						break;

					// Server request
					case "serverRequest":
						switch (viewName) {

							// News
							case "newsView":
								NewsFragment newsFragment = new NewsFragment();
								fragment = newsFragment;
								newsFragment.setPositionAndTitle(selectedPosition, param);
								break;

							// Albums
							case "albumView":
								AlbumListFragment albumListFragment = new AlbumListFragment();
								albumListFragment.init(selectedPosition, contentStore, itemStore, ownerId, ownerKey, param);
								// The album tab returns at once instead of being stored in
								// fragment like the other cases.
								return albumListFragment;

							// Video
							case "videoView":
								GeneralListFragment generalListFragment = new GeneralListFragment();
								fragment = generalListFragment;
								generalListFragment.setPosition(selectedPosition);
								String action = dataMapper.getAction(selectedPosition);
								String contentName = keyMapper.getValue(action);
								generalListFragment.configure(contentName, contentStore, param, ownerId, ownerKey);
								break;

							// Products
							case "productView":
								// Unlike the other table's product list, this table uses a tab
								// fragment at the tab's own position.
								ProductTabFragment productTabFragment = new ProductTabFragment();
								fragment = productTabFragment;
								productTabFragment.setPosition(selectedPosition);
								break;
						}
						break;
				}
				break;
		}
		// Null when nothing matched, for example an unknown viewName under a known type.
		return fragment;
	}
}
