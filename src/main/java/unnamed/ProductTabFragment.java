/*
 * Hosts a tab strip over a ViewPager, with one ProductListFragment page per category of the store
 * selected by position. onActivityCreated restores position if it is unset, looks up the store's
 * content key, builds the pager adapter and links the tabs to it. With more than four tabs the
 * strip scrolls; otherwise the tabs fill the width.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenbetix.como.library.App;
import com.google.android.material.tabs.TabLayout;

public class ProductTabFragment extends TrackedFragment {
    private String tag = "ProductTabView";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stays -1 until setPosition runs; only in that case is it restored from "mPos".
     */
    private int position = -1;
    private SharedPreferences preferences;
    private String categoryKey;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.trackEvent(tag, "onCreateView");
        View rootView = inflater.inflate(R.layout.tab_top, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        return rootView;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && position == -1) {
            position = savedInstanceState.getInt("mPos");
        }
        categoryKey = App.preferenceStore.getContent(position);
        // Keeps one page on each side of the current one alive; FragmentStatePagerAdapter destroys
        // pages further away and saves their state.
        viewPager.setOffscreenPageLimit(1);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabTextColors(Color.GRAY, App.themeConfig.getColor("Header"));
        tabLayout.setSelectedTabIndicatorColor(App.themeConfig.getColor("Header"));
        if (adapter.getCount() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", position);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * i selects the category for the page; every page gets the same title, the section name
         * for this fragment's position, and the same content key.
         */
        @Override public Fragment getItem(int i) {
            ProductListFragment mListFragment = new ProductListFragment();
            mListFragment.setPosition(i);
            mListFragment.setFragmentTitle(App.preferenceStore.getName(position));
            mListFragment.setContent(categoryKey);
            return mListFragment;
        }

        /**
         * Returns zero tabs when the config, the store or the store's category list for the
         * current language is missing, which leaves the pager empty.
         */
        @Override public int getCount() {
            if (App.adConfig == null || App.adConfig.getStore(categoryKey) == null
                    || App.adConfig.getStore(categoryKey).getCategory(AppUtils.getLanguage(preferences)) == null) {
                return 0;
            }
            return App.adConfig.getStore(categoryKey).getCategory(AppUtils.getLanguage(preferences)).size();
        }

        /**
         * Reads the category name through the same lookup as getCount, which is nonzero only when
         * that lookup succeeds.
         */
        @Override public CharSequence getPageTitle(int position) {
            return App.adConfig.getStore(categoryKey).getCategory(AppUtils.getLanguage(preferences)).get(position).getName();
        }
    }

}
