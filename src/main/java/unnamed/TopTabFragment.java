/*
 * Hosts a row of tabs over a ViewPager, one tab per category of the store named by content.
 * onCreate loads preferences, and onCreateView binds the pager and tab views. After restoring
 * content and position, onActivityCreated builds a TabPagerAdapter2 from App's theme and catalog
 * with the saved language, then links the tabs to it. content must be set through setContent, or
 * restored, before onActivityCreated runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenbetix.como.library.App;
import com.google.android.material.tabs.TabLayout;

public class TopTabFragment extends TrackedFragment
{
    private String TAG = getClass().getSimpleName();
    private String content;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int position = -1;
    private TabPagerAdapter2 pagerAdapter;
    private SharedPreferences preferences;
    private ThemeColors theme;
    private StoreInfoMap catalog;
    private String serverHost, appVersionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_top, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        AppUtils.trackEvent(TAG, "onActivityCreated");

        // Restores the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            content = savedInstanceState.getString("getcontent");
        }

        theme = App.themeConfig;
        catalog = App.adConfig;
        serverHost = App.serverHost;
        appVersionName = App.appVersionName;

        try {
            // Uses the child fragment manager, so the pages belong to this fragment.
            pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), content, theme, catalog, serverHost, appVersionName, AppUtils.getLanguage(preferences));
            AppUtils.trackEvent(TAG, "new ViewPagerAdapter");

            viewPager.setAdapter(pagerAdapter);

            tabLayout.setTabTextColors(Color.GRAY, theme.getColor("Header"));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));

            // More than five categories scroll; five or fewer share the width. For example, 6 tabs
            // scroll, while 5 tabs are fixed and filled.
            int tabCount = catalog.getStore(content).getCategory(AppUtils.getLanguage(preferences)).size();
            if (tabCount > 5) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            }

            // Tab labels come from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(this.viewPager, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated under the same keys.
        outState.putInt("mPos", position);
        outState.putString("getcontent", content);
    }
}
