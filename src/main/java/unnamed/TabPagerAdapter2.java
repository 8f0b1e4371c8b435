/*
 * Supplies one VideoListFragment page for each category of the selected store in the chosen
 * language, with category names as tab titles. getCount and getPageTitle both read
 * catalog.getStore(content).getCategory(language), so page indexes line up with that category
 * list.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class TabPagerAdapter2 extends FragmentStatePagerAdapter {

    private String content;
    private ThemeColors theme;
    private StoreInfoMap catalog;
    private String language, serverHost, appVersionName;
    private FragmentManager fragmentManager;

    public TabPagerAdapter2(FragmentManager fragmentManager, String contentKey, ThemeColors theme, StoreInfoMap config, String serverHost, String appVersionName, String language) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;

        content = contentKey;
        this.theme = theme;
        catalog = config;
        this.serverHost = serverHost;
        this.appVersionName = appVersionName;
        this.language = language;
    }

    @Override
    public Fragment getItem(int i) {
        // Logs each page it creates with its index; a state pager adapter may create a page again
        // after destroying it.
        AppUtils.trackEvent("position", i + "");

        VideoListFragment f = new VideoListFragment();


        // Only the page index and the store key are passed to the page.
        f.setPosition(i);
        f.setContentKey(content);

        return f;
    }

    @Override
    public int getCount() {
        return catalog.getStore(content).getCategory(language).size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Entries are cast to StoreInfoMap.PlaylistEntry; position runs from 0 to getCount() - 1.
        String title = ((StoreInfoMap.PlaylistEntry) catalog.getStore(content).getCategory(language).get(position)).getName();
        return title;
    }
}
