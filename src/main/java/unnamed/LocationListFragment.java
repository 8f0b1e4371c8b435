package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetix.como.library.App;

public class LocationListFragment extends TrackedFragment {

    private ListView listView = null;
    private String TAG = "LocationListView";
    private MenuConfig positionMapper;
    private ThemeColors theme;
    private NestedSettings translator;
    private StoreInfoMap locationIndex;
    private String fragmentTitle;
    private SharedPreferences preferences;
    private StoreInfoMap.StoreInfo locationSet;

    private NavigationListener navigator;

    private int selectedPosition = -1;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.a(savedInstanceState);

        listView = (ListView) inflater.inflate(qr.e.contact_list, container, false);
        listView.setBackgroundResource(android.R.color.white);

        return listView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        preferences = r().getSharedPreferences(r().getString(qr.h.KEY), Context.MODE_PRIVATE);
    }

    public void setFragmentTitle(String title) {
        fragmentTitle = title;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
        }

        navigator = (NavigationListener) r();

        if (selectedPosition != -1) {
            theme = App.themeConfig;
            translator = App.sessionStore;
            locationIndex = App.adConfig;
            positionMapper = App.preferenceStore;
            int index = positionMapper.getContent(selectedPosition);

            locationSet = locationIndex.getStore(index);

            listView.setAdapter(new LocationAdapter());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Context context = r();

                    if (context == null) {
                        return;
                    }

                    if (navigator != null) {
                        LocationMapFragment locationFragment = new LocationMapFragment();
                        locationFragment.setTabIndex(position);
                        locationFragment.setLocaleStrings(locationSet);
                        locationFragment.setTitle(translator.a(AppUtils.getLanguage(preferences), fragmentTitle));
                        AppUtils.trackEvent("Location_fragmentTitle", translator.a(AppUtils.getLanguage(preferences), fragmentTitle));

                        navigator.onNavigate(true, locationFragment, 0);
                    }
                }
            });
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("mPos", selectedPosition);
        outState.putString("fragmentTitle", fragmentTitle);
    }

    class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return locationSet.getLocations().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = r().getLayoutInflater().inflate(qr.e.location_row, parent, false);
            }

            String name = locationSet.getLocationValue(position, StoreInfoMap.NAME_KEY);
            String adress = locationSet.getLocationValue(position, StoreInfoMap.ADDRESS1_KEY);
            String number = locationSet.getLocationValue(position, StoreInfoMap.PHONE_NUMBER_KEY);

            TextView text = (TextView) convertView.findViewById(qr.d.row_title);
            TextView text2 = (TextView) convertView.findViewById(qr.d.row_title1);
            TextView text3 = (TextView) convertView.findViewById(qr.d.row_title2);

            text.setTypeface(App.appTypeface);
            text2.setTypeface(App.appTypeface);
            text3.setTypeface(App.appTypeface);
            text.setTextColor(theme.b("Font_main"));
            text2.setTextColor(theme.b("Font_main"));
            text3.setTextColor(theme.b("Location_List_Tel"));

            text.setText(translator.a(AppUtils.getLanguage(preferences), name));
            text2.setText(translator.a(AppUtils.getLanguage(preferences), adress));
            text3.setText(number);

            ((ImageView) convertView.findViewById(qr.d.row_icon)).setImageResource(qr.c.location_pin_g);

            return convertView;
        }
    }
}
