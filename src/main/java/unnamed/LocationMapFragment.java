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

import info.hoang8f.widget.FButton;

public class LocationMapFragment extends ToolbarFragment implements MapReadyCallback {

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
    private double latitude;
    private double longitude;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private Bitmap scaledPinSource;
    private Bitmap pinBitmap;
    private NestedSettings translator;
    private View rootView;
    private SharedPreferences preferences;

    private void setupViews() {
        String name = localeStrings.getLocationValue(tabIndex, StoreInfoMap.NAME_KEY);
        latitude = Double.parseDouble(localeStrings.getLocationValue(tabIndex, StoreInfoMap.MAP0_KEY));
        longitude = Double.parseDouble(localeStrings.getLocationValue(tabIndex, StoreInfoMap.MAP1_KEY));

        mapFragment = (SupportMapFragment) r().m().a(qr.d.map);
        if (mapFragment == null) {
            mapFragment = createMapFragment();
        }
        mapFragment.a(this);

        ViewGroup.LayoutParams params = rootView.findViewById(qr.d.map).getLayoutParams();
        int screenHeight = preferences.getInt("screenHeight", 1280);
        params.height = (int) (0.6 * (double) screenHeight);

        pinBitmap = Bitmap.createScaledBitmap(scaledPinSource,
                scaledPinSource.getWidth() / 2,
                scaledPinSource.getHeight() / 2, false);

        darkBackground.setBackgroundColor(theme.b("Location_Bg"));
        name = localeStrings.getLocationValue(tabIndex, StoreInfoMap.NAME_KEY);
        titleText.setText(translator.a(AppUtils.getLanguage(preferences), name));
        titleText.setTypeface(App.appTypeface);
        titleText.setTextColor(theme.b("Location_Opac_Font"));
        String adress = localeStrings.getLocationValue(tabIndex, StoreInfoMap.ADDRESS1_KEY);
        remainNumText.setText(translator.a(AppUtils.getLanguage(preferences), adress));
        remainNumText.setTypeface(App.appTypeface);
        remainNumText.setTextColor(theme.b("Location_Opac_Font"));
        adress = localeStrings.getLocationValue(tabIndex, StoreInfoMap.ADDRESS2_KEY);
        useNumText.setText(translator.a(AppUtils.getLanguage(preferences), adress));
        useNumText.setTypeface(App.appTypeface);
        useNumText.setTextColor(theme.b("Location_Opac_Font"));
        headerText.setTextColor(theme.b("Location_Opac_Font"));
        headerText.setBackgroundColor(theme.b("Header"));
        headerText.setText(translator.a(AppUtils.getLanguage(preferences), "@location_officehr"));
        String title = localeStrings.getLocationValue(tabIndex, StoreInfoMap.OFFICE_HOUR_KEY);
        remainText.setText(translator.a(AppUtils.getLanguage(preferences), title));
        remainText.setTextColor(theme.b("Font_main"));
        remainText.setTypeface(App.appTypeface);
        final String phoneNumber = localeStrings.getLocationValue(tabIndex, StoreInfoMap.PHONE_NUMBER_KEY);
        AppUtils.trackEvent("photnTemp", phoneNumber + phoneNumber.length());

        if (phoneNumber == null || phoneNumber.length() == 0) {
            callButtonShadow.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        } else {
            callButtonShadow.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            callButtonShadow.setBackgroundColor(theme.b("Location_Bg"));
            callButton.setText(translator.a(AppUtils.getLanguage(preferences), "@location_btn_call"));
            callButton.setTextColor(theme.b("Button_Pri_Font"));
            callButton.setButtonColor(theme.b("Button_Pri"));
            callButton.setShadowColor(theme.b("Button_Sdw"));
            callButton.setShadowEnabled(true);
            callButton.setShadowHeight(2);
            callButton.setCornerRadius(12);
            callButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Uri phoneUri = Uri.parse("tel:" +
                            localeStrings.getLocationValue(tabIndex, StoreInfoMap.PHONE_NUMBER_KEY));
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
                    if (r().getPackageManager().queryIntentActivities(dialIntent, 0).size() > 0) {
                        a(dialIntent);
                    }
                }
            });
        }
    }

    private SupportMapFragment createMapFragment() {
        int API_VERSION = Build.VERSION.SDK_INT;
        if (API_VERSION < 21) {
            return (SupportMapFragment) r().m()
                    .a(qr.d.map);
        } else {
            return (SupportMapFragment) x()
                    .a(qr.d.map);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(savedInstanceState);

        preferences = r().getSharedPreferences(r().getString(qr.h.KEY), Context.MODE_PRIVATE);
        scaledPinSource = BitmapFactory.decodeResource(u(), qr.c.location_pin_y);

        if (rootView != null) {
            r().onBackPressed();
        }
        try {
            rootView = inflater.inflate(qr.e.location_map, container, false);
        } catch (InflateException e) {
            // inflation failure is ignored
        }

        rootView.setBackgroundColor(gu.c(r(), qr.a.white));

        darkBackground = (RelativeLayout) rootView.findViewById(qr.d.RelativeLayoutdark);
        titleText = (TextView) rootView.findViewById(qr.d.TitleText);
        remainNumText = (TextView) rootView.findViewById(qr.d.qRemainNum);
        useNumText = (TextView) rootView.findViewById(qr.d.qUseNum);
        remainText = (TextView) rootView.findViewById(qr.d.qRemainText);
        headerText = (TextView) rootView.findViewById(qr.d.textViewOH);

        callButtonShadow = rootView.findViewById(qr.d.buttonShadow);
        callButton = (FButton) rootView.findViewById(qr.d.moreButton);

        callButtonShadow.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);

        AppUtils.trackEvent("LocationItem", "end");
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        SupportMapFragment f = (SupportMapFragment) r().m().a(qr.d.map);
        if (f != null) {
            r().m().a().a(f).b();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.a(
                new MarkerOptions()
                        .a(BitmapDescriptorFactory.a(pinBitmap))
                        .a(0.5f, 0.5f)
                        .a(new LatLng(latitude, longitude)));

        googleMap.a(CameraUpdateFactory.a(new LatLng(latitude, longitude), 10));

        // Zoom in, animating the camera.
        googleMap.a(CameraUpdateFactory.a(15), 500, null);
    }

    public void setLocaleStrings(StoreInfoMap.StoreInfo storeSet) {
        localeStrings = storeSet;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("mPos");
            title = savedInstanceState.getString("fragmentTitle");
            r().onBackPressed();
        }

        if (savedInstanceState == null) {
            theme = App.themeConfig;
            translator = App.sessionStore;

            applyTheme(rootView, theme, title);
            if (r() instanceof MainActivity) {
                setupMenu(rootView, (MainActivity) r());
            }
            setupViews();
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
    }
}
