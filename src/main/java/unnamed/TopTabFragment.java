package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
    private String appKey, appSecret;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(savedInstanceState);
        View rootView = inflater.inflate(AppResources.layout.tab_top, container, false);
        viewPager = (ViewPager) rootView.findViewById(AppResources.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(AppResources.id.sliding_tabs);
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);

        preferences = r().getSharedPreferences(r().getString(AppResources.StringKeys.KEY), Context.MODE_PRIVATE);
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);

        AppUtils.trackEvent(TAG, "onActivityCreated");

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("mPos");
            content = savedInstanceState.getString("getcontent");
        }

        theme = App.themeConfig;
        catalog = App.adConfig;
        appKey = App.serverHost;
        appSecret = App.appVersionName;

        try {
            pagerAdapter = new TabPagerAdapter2(x(), content, theme, catalog, appKey, appSecret, AppUtils.getLanguage(preferences));
            AppUtils.trackEvent(TAG, "new ViewPagerAdapter");

            viewPager.setAdapter(pagerAdapter);

            tabLayout.setTabTextColors(Color.GRAY, theme.getColor("Header"));
            tabLayout.setSelectedTabIndicatorColor(gu.c(r(), AppResources.color.text_reformabit));

            int tabCount = catalog.getStore(content).getEntries(AppUtils.getLanguage(preferences)).size();
            if (tabCount > 5) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            }

            tabLayout.setupWithViewPager(this.viewPager, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("mPos", position);
        outState.putString("getcontent", content);
    }
}
