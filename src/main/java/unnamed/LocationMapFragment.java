/*
 * Shows one store location on a Google map with its name, two address lines, office hours and an
 * optional call button. The caller passes the store group through setLocaleStrings and the
 * location's index as tabIndex. onActivityCreated then themes the view and runs setupViews, which
 * reads the location, sizes the map and requests the map asynchronously. onMapReady later places a
 * scaled pin at the parsed coordinates and zooms in. A fragment restored from saved state does not
 * rebuild its content and backs out instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dralevan.SecondStage.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import androidx.core.content.ContextCompat;

import info.hoang8f.widget.FButton;

public class LocationMapFragment extends ToolbarFragment implements OnMapReadyCallback {

    private TextView headerText;
    private TextView titleText;
    private TextView remainNumText;
    private TextView useNumText;
    private TextView remainText;
    private RelativeLayout darkBackground;
    private View callButtonShadow;
    private FButton callButton;
    private StoreInfoMap.StoreInfo localeStrings;
    private ThemeColors theme;
    /**
     * Parsed in setupViews and read again in onMapReady, so they must be set before the map
     * callback runs.
     */
    private double latitude;
    private double longitude;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * The full-size pin decoded in onCreateView. pinBitmap is its half-size copy, used as the
     * marker icon.
     */
    private Bitmap scaledPinSource;
    private Bitmap pinBitmap;
    private NestedSettings translator;
    private View rootView;
    private SharedPreferences preferences;

    /**
     * Needs localeStrings and tabIndex set and the views found by onCreateView. The coordinates
     * come from the MAP0 and MAP1 values, and Double.parseDouble throws if either is missing or
     * not a number.
     */
    private void setupViews() {
        String name = localeStrings.getLocationValue(tabIndex, StoreInfoMap.NAME_KEY);
        latitude = Double.parseDouble(localeStrings.getLocationValue(tabIndex, StoreInfoMap.MAP0_KEY));
        longitude = Double.parseDouble(localeStrings.getLocationValue(tabIndex, StoreInfoMap.MAP1_KEY));

        // Looks first for a map fragment under R.id.map in the activity, then falls back to
        // createMapFragment.
        mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = createMapFragment();
        }
        // Only requests the map. The marker and camera are set up later in onMapReady, which uses
        // the pin bitmap assigned below.
        mapFragment.getMapAsync(this);

        ViewGroup.LayoutParams params = rootView.findViewById(R.id.map).getLayoutParams();
        // The map is 60% of the stored screen height, so the 1280 default gives 768 pixels.
        int screenHeight = preferences.getInt("screenHeight", 1280);
        params.height = (int) (0.6 * (double) screenHeight);

        // Halves each side without filtering, so a 96 by 96 source gives a 48 by 48 marker.
        pinBitmap = Bitmap.createScaledBitmap(scaledPinSource,
                scaledPinSource.getWidth() / 2,
                scaledPinSource.getHeight() / 2, false);

        darkBackground.setBackgroundColor(theme.getColor("Location_Bg"));
        name = localeStrings.getLocationValue(tabIndex, StoreInfoMap.NAME_KEY);
        titleText.setText(translator.getValue(AppUtils.getLanguage(preferences), name));
        titleText.setTypeface(App.appTypeface);
        titleText.setTextColor(theme.getColor("Location_Opac_Font"));
        String adress = localeStrings.getLocationValue(tabIndex, StoreInfoMap.ADDRESS1_KEY);
        remainNumText.setText(translator.getValue(AppUtils.getLanguage(preferences), adress));
        remainNumText.setTypeface(App.appTypeface);
        remainNumText.setTextColor(theme.getColor("Location_Opac_Font"));
        adress = localeStrings.getLocationValue(tabIndex, StoreInfoMap.ADDRESS2_KEY);
        useNumText.setText(translator.getValue(AppUtils.getLanguage(preferences), adress));
        useNumText.setTypeface(App.appTypeface);
        useNumText.setTextColor(theme.getColor("Location_Opac_Font"));
        headerText.setTextColor(theme.getColor("Location_Opac_Font"));
        headerText.setBackgroundColor(theme.getColor("Header"));
        // The header text is looked up by the fixed key @location_officehr in the current
        // language.
        headerText.setText(translator.getValue(AppUtils.getLanguage(preferences), "@location_officehr"));
        String title = localeStrings.getLocationValue(tabIndex, StoreInfoMap.OFFICE_HOUR_KEY);
        remainText.setText(translator.getValue(AppUtils.getLanguage(preferences), title));
        remainText.setTextColor(theme.getColor("Font_main"));
        remainText.setTypeface(App.appTypeface);
        final String phoneNumber = localeStrings.getLocationValue(tabIndex, StoreInfoMap.PHONE_NUMBER_KEY);
        // Tracks the number with its length appended: "12345" gives "123455", and null gives
        // "null0".
        AppUtils.trackEvent("photnTemp", phoneNumber + (phoneNumber == null ? 0 : phoneNumber.length()));

        // The call button and its shadow stay hidden, as onCreateView left them, unless the
        // location has a non-empty number.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            callButtonShadow.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        } else {
            callButtonShadow.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            callButtonShadow.setBackgroundColor(theme.getColor("Location_Bg"));
            callButton.setText(translator.getValue(AppUtils.getLanguage(preferences), "@location_btn_call"));
            callButton.setTextColor(theme.getColor("Button_Pri_Font"));
            callButton.setButtonColor(theme.getColor("Button_Pri"));
            callButton.setShadowColor(theme.getColor("Button_Sdw"));
            callButton.setShadowEnabled(true);
            callButton.setShadowHeight(2);
            callButton.setCornerRadius(12);
            callButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The number is read again at tap time and put in a tel: URI. ACTION_DIAL only
                    // opens the dialer with the number filled in, and the intent starts only if
                    // some activity can handle it.
                    Uri phoneUri = Uri.parse("tel:" +
                            localeStrings.getLocationValue(tabIndex, StoreInfoMap.PHONE_NUMBER_KEY));
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
                    if (getActivity().getPackageManager().queryIntentActivities(dialIntent, 0).size() > 0) {
                        startActivity(dialIntent);
                    }
                }
            });
        }
    }

    /**
     * Below API 21 this searches the activity's fragment manager, and from 21 on the child
     * fragment manager. Either lookup can return null.
     */
    private SupportMapFragment createMapFragment() {
        int API_VERSION = Build.VERSION.SDK_INT;
        if (API_VERSION < 21) {
            return (SupportMapFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.map);
        } else {
            return (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preferences and the pin source are loaded first because setupViews needs both.
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
        scaledPinSource = BitmapFactory.decodeResource(getResources(), R.drawable.location_pin_y);

        // A second onCreateView on an instance that already built its view backs out of this
        // screen, though a new view is still inflated and returned below.
        if (rootView != null) {
            getActivity().onBackPressed();
        }
        try {
            rootView = inflater.inflate(R.layout.location_map, container, false);
        } catch (InflateException e) {
            // inflation failure is ignored
        }

        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        darkBackground = (RelativeLayout) rootView.findViewById(R.id.RelativeLayoutdark);
        titleText = (TextView) rootView.findViewById(R.id.TitleText);
        remainNumText = (TextView) rootView.findViewById(R.id.qRemainNum);
        useNumText = (TextView) rootView.findViewById(R.id.qUseNum);
        remainText = (TextView) rootView.findViewById(R.id.qRemainText);
        headerText = (TextView) rootView.findViewById(R.id.textViewOH);

        callButtonShadow = rootView.findViewById(R.id.buttonShadow);
        callButton = (FButton) rootView.findViewById(R.id.moreButton);

        // Hidden until setupViews knows whether there is a number to call.
        callButtonShadow.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);

        AppUtils.trackEvent("LocationItem", "end");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes any map fragment still registered under R.id.map in the activity before this
        // view is built.
        SupportMapFragment f = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The 0.5 anchor centres the marker on the coordinates. The camera jumps to zoom 10 at
        // that point, then animates to zoom 15 over 500 milliseconds.
        googleMap.addMarker(
                new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(latitude, longitude)));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));

        // Zoom in, animating the camera.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 500, null);
    }

    /**
     * Must be called before the fragment is shown, because setupViews and the call button read
     * every location value from this group.
     */
    public void setLocaleStrings(StoreInfoMap.StoreInfo storeSet) {
        localeStrings = storeSet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore, the index and title are read back with the keys written in
        // onSaveInstanceState, then the fragment backs out, and the second check skips setupViews.
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("mPos");
            title = savedInstanceState.getString("fragmentTitle");
            getActivity().onBackPressed();
        }

        if (savedInstanceState == null) {
            theme = App.themeConfig;
            translator = App.sessionStore;

            applyTheme(rootView, theme, title);
            // The menu is added only when the host is MainActivity.
            if (getActivity() instanceof MainActivity) {
                setupMenu(rootView, (MainActivity) getActivity());
            }
            setupViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
    }
}
