/*
 * Lists the stores of one group chosen by position. Each row shows a translated name, a translated
 * address and the phone number as stored. Tapping a row opens a LocationMapFragment. The caller
 * sets the position and title before the fragment is shown, and both survive recreation through
 * the saved state bundle. With no position set (-1) the list gets no adapter and stays empty.
 */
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

    /**
     * -1 means no group is chosen, and onActivityCreated then skips all of its setup.
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // The root of the inflated layout is the ListView itself, so it also serves as the
        // fragment's view.
        listView = (ListView) inflater.inflate(R.layout.contact_list, container, false);
        listView.setBackgroundResource(android.R.color.white);

        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    public void setFragmentTitle(String title) {
        fragmentTitle = title;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored values replace those given through the setters. They use the keys mPos and
        // fragmentTitle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
        }

        // The hosting activity must implement NavigationListener, or this cast throws
        // ClassCastException.
        navigator = (NavigationListener) getActivity();

        if (selectedPosition != -1) {
            theme = App.themeConfig;
            translator = App.sessionStore;
            locationIndex = App.adConfig;
            positionMapper = App.preferenceStore;
            // The position is first mapped to a key, and that key selects the store group whose
            // locations feed the adapter.
            String index = positionMapper.getContent(selectedPosition);

            locationSet = locationIndex.getStore(index);

            listView.setAdapter(new LocationAdapter());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Context context = getActivity();

                    // A click that arrives after the fragment has detached has no activity, so it
                    // is dropped.
                    if (context == null) {
                        return;
                    }

                    if (navigator != null) {
                        // The row position becomes the tab index the map screen uses to pick one
                        // location from the same group. The title is translated into the current
                        // language and also sent as a tracking event.
                        LocationMapFragment locationFragment = new LocationMapFragment();
                        locationFragment.setTabIndex(position);
                        locationFragment.setLocaleStrings(locationSet);
                        locationFragment.setTitle(translator.getValue(AppUtils.getLanguage(preferences), fragmentTitle));
                        AppUtils.trackEvent("Location_fragmentTitle", translator.getValue(AppUtils.getLanguage(preferences), fragmentTitle));

                        // The navigation itself is handed to the activity.
                        navigator.onNavigate(true, locationFragment, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", selectedPosition);
        outState.putString("fragmentTitle", fragmentTitle);
    }

    /**
     * The row count comes straight from the group's location list. getItem returns null, so
     * callers must work from the position, which getItemId also returns.
     */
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
            // Recycled rows are reused, and all three texts and the icon are set on every call so
            // no old data shows through.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.location_row, parent, false);
            }

            String name = locationSet.getLocationValue(position, StoreInfoMap.NAME_KEY);
            String adress = locationSet.getLocationValue(position, StoreInfoMap.ADDRESS1_KEY);
            String number = locationSet.getLocationValue(position, StoreInfoMap.PHONE_NUMBER_KEY);

            TextView text = (TextView) convertView.findViewById(R.id.row_title);
            TextView text2 = (TextView) convertView.findViewById(R.id.row_title1);
            TextView text3 = (TextView) convertView.findViewById(R.id.row_title2);

            text.setTypeface(App.appTypeface);
            text2.setTypeface(App.appTypeface);
            text3.setTypeface(App.appTypeface);
            text.setTextColor(theme.getColor("Font_main"));
            text2.setTextColor(theme.getColor("Font_main"));
            text3.setTextColor(theme.getColor("Location_List_Tel"));

            text.setText(translator.getValue(AppUtils.getLanguage(preferences), name));
            text2.setText(translator.getValue(AppUtils.getLanguage(preferences), adress));
            text3.setText(number);

            ((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(R.drawable.location_pin_g);

            return convertView;
        }
    }
}
