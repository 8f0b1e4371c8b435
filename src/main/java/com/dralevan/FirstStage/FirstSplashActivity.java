/*
 * Runs the app's launch screen. onCreate opens a private preferences file, may first ask for
 * camera permission for one app id, and then calls initialize. initialize stores the screen size,
 * sends a one-time install report on a background thread, seeds or refreshes preference defaults,
 * registers a Firebase token and picks the API base URL. It then either builds a login form that
 * starts a LoginTask, or fades in a splash image and starts a SplashTask after one second. This
 * activity is passed to SplashTask and also implements ChoiceListener; onChoice shows one or two
 * splash images before calling the given listener's onDismiss. Lifecycle callbacks cancel the task
 * fields and recreate the activity after permission or settings results.
 */
package com.dralevan.FirstStage;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;

import info.hoang8f.widget.FButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import unnamed.SplashTask;
import unnamed.ChoiceListener;
import unnamed.LoginTask;
import unnamed.ThrottledClickListener;
import unnamed.AppUtils;
import unnamed.NoNetworkDialog;
import unnamed.JsonFetcher;
import unnamed.LoadingDialog2;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import androidx.core.app.ActivityCompat;
import unnamed.ColorUtils;
import unnamed.R;

/**
 * Implements ChoiceListener so onChoice can be called with the splash image choice and a listener
 * to notify when the display sequence ends.
 */
public class FirstSplashActivity extends Activity implements ChoiceListener {

    /**
     * Request code for the camera permission request. Because it is final with a constant
     * initializer, it is a compile-time constant, which the case label in
     * onRequestPermissionsResult requires.
     */
    private final int permissionRequestCode = 999;
    /**
     * Request code for the app-details settings screen; onActivityResult recreates the activity
     * only when it sees this code.
     */
    private final int settingsRequestCode = 888;
    /**
     * Opened in onCreate before any call to initialize, which reads it right away.
     */
    private SharedPreferences prefs;
    /**
     * Created in initialize, or in onCreate's camera branch. It is shared by the main thread and
     * the install-report thread, and each writer calls commit itself.
     */
    private SharedPreferences.Editor editor;
    private EditText loginField, passwordField;
    /**
     * apiUrlInUse is set in initialize, in the first-run branch or the later-launch branch, and
     * then passed to showSplash. logTag is the simple class name, used for Log and trackEvent
     * tags.
     */
    private String apiUrlInUse, logTag = this.getClass().getSimpleName();
    /**
     * Created in showSplash's delayed runnable. It is cancelled in onBackPressed and onDestroy,
     * and checked in onResume.
     */
    private SplashTask splashTask;
    /**
     * Created only by the login button handler; onDestroy cancels it.
     */
    private LoginTask loginTask;
    /**
     * Assigned only in showSplash. onChoice draws into it, so onChoice relies on showSplash having
     * already set the splash layout.
     */
    private ImageView splashImage;
    private FirebaseAnalytics analytics;

    /**
     * Steps run in a fixed order: store the screen size, send the install report, read the version
     * code, write first-run defaults or do the later-launch checks, then route to the login
     * screen, the camera-permission check or the splash. The later steps read values written by
     * the earlier ones, such as apiUrlInUse and the stored screen size.
     */
    private void initialize() {

        // Stays 0 if the package lookup below fails. A 0 is then written as the baseline on first
        // run, and it forces the version reset on later runs.
        int versionCode = 0;
        editor = prefs.edit();

        {//save current screen size into prefs
            // getSize fills the Point with the display width and height in pixels.
            // setupLoginScreen reads these values back, with 720 by 1280 as fallbacks.
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            editor.putInt("screenWidth", size.x);
            editor.putInt("screenHeight", size.y);
            // commit writes synchronously, so later reads of these keys in this method see the new
            // values.
            editor.commit();
        }
        {
            String regIdKey = "registration_id";
            prefs.getString(regIdKey, null);
        }


        // The three builder and manager app ids skip the install report. Every other id sends it
        // until a success has been recorded.
        switch (AppUtils.getAppId(this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                break;
            default:
                // add analytics for app installation
                if (!prefs.getBoolean("androidInstall", false)) {
                    // Network I/O runs on a separate thread because Android rejects network calls
                    // on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.trackEvent(logTag, "androidInstall");
                            String url;
                            // Two app ids use their own base URLs and all others use the default
                            // one, the same mapping as in the first-run setup below.
                            switch (AppUtils.getAppId(FirstSplashActivity.this)) {
                                case "com.zenbetix.sports.reformabit":
                                    url = AppUtils.sportsApiUrl;
                                    break;
                                case "com.zenbetix.retailcompany.hkshopcom":
                                    url = AppUtils.retailApiUrl;
                                    break;
                                default:
                                    url = AppUtils.apiUrl;
                                    break;
                            }
                            // The placeholders are filled by plain text replacement. With base B,
                            // app id A and Android id D, the URL becomes
                            // B?action=androidInstall&appId=A&uuid=D.
                            url = url + "?action=androidInstall&appId=:app_id&uuid=:device_uuid";
                            url = url.replace(":device_uuid", AppUtils.getAndroidId(FirstSplashActivity.this));
                            url = url.replace(":app_id", AppUtils.getAppId(FirstSplashActivity.this));

                            AppUtils.trackEvent("androidInstall", url);

                            // try-with-resources closes both the reader and the stream, whether
                            // the read ends normally or throws.
                            try (InputStream is = new URL(url).openStream();
                                 BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
                                // The whole response body is read as one string. The equals check
                                // below is exact, so a body such as "1" followed by a newline
                                // counts as a failure.
                                String jsonText = JsonFetcher.readAll(rd);
                                AppUtils.trackEvent("jsonText", "jsonText");
                                if ("1".equals(jsonText)) {
                                    AppUtils.trackEvent(logTag, "androidInstall_done");
                                    Log.d(logTag, "androidInstall_done");
                                    // This write goes through the editor shared with the main
                                    // thread and is committed from the background thread.
                                    editor.putBoolean("androidInstall", true);
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    // The Firebase event carries a "statue" parameter, "true" on
                                    // success and "false" for both failure paths.
                                    bundle.putString("statue", "true");
                                    FirebaseAnalytics.getInstance(getApplication()).logEvent("androidInstall", bundle);
                                } else {
                                    Log.d(logTag, "androidInstall_NOT done");
                                    AppUtils.trackEvent(logTag, "androidInstall_NOT done");
                                    editor.putBoolean("androidInstall", false);
                                    editor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("statue", "false");
                                    FirebaseAnalytics.getInstance(getApplication()).logEvent("androidInstall", bundle);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                editor.putBoolean("androidInstall", false);
                                editor.commit();
                                Bundle bundle = new Bundle();
                                bundle.putString("statue", "false");
                                FirebaseAnalytics.getInstance(getApplication()).logEvent("androidInstall", bundle);
                            }
                        }
                    }).start();
                }
                break;
        }
        //Check Version No.

        try {
            // Flags 0 ask for basic package data only; versionCode is the integer version from the
            // manifest.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The default true means a missing key is treated as the first run. The key is set to
        // false in the same commit as the defaults.
        if (prefs.getBoolean("firstTimeOperation", true)) {
            AppUtils.trackEvent(logTag, "firstTimeOperation");
            //First time setup
            //setup shared preference file
            editor.putBoolean("firstTimeOperation", false);
            editor.putBoolean("notification", true);
            // The version key is reset to "0" here. The later-launch branch writes the same value
            // when the app's version code rises.
            editor.putString("language", "first");
            editor.putString("version", "0");

            // The base URL is stored under both apiUrl and apiUrlInUse, and is also set on the
            // field directly, because this branch does not read it back.
            switch (AppUtils.getAppId(FirstSplashActivity.this)) {
                case "com.zenbetix.sports.reformabit":
                    editor.putString("apiUrl", AppUtils.sportsApiUrl);
                    editor.putString("apiUrlInUse", AppUtils.sportsApiUrl);
                    apiUrlInUse = AppUtils.sportsApiUrl;
                    break;
                case "com.zenbetix.retailcompany.hkshopcom":
                    editor.putString("apiUrl", AppUtils.retailApiUrl);
                    editor.putString("apiUrlInUse", AppUtils.retailApiUrl);
                    apiUrlInUse = AppUtils.retailApiUrl;
                    break;
                default:
                    editor.putString("apiUrl", AppUtils.apiUrl);
                    editor.putString("apiUrlInUse", AppUtils.apiUrl);
                    apiUrlInUse = AppUtils.apiUrl;
                    break;
            }

            // This is the baseline for the comparison on later launches, and it is written only in
            // this first-run branch.
            editor.putInt("versionCode", versionCode);
            editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
            editor.putBoolean("Fb_plus_Member_login", false);
            editor.putBoolean("APP_Have_Talk", false);
            editor.commit();
        } else {
            AppUtils.trackEvent(logTag, "AfterFirstTimeOperation");
            //Custom Update Check
            String toServer;

            // Example: a stored value of 5 and a current value of 6 reset version to "0", as does
            // a current value of 0 from a failed lookup. The baseline is not rewritten here, so
            // after an upgrade this condition holds on every later launch.
            int previousVersionCode = prefs.getInt("versionCode", 0);
            if (previousVersionCode < versionCode || versionCode == 0) {
                editor.putString("version", "0");
                editor.commit();
            }
            //Setting up FM
            if(prefs.getBoolean("FM_register", false)==false){
                String regIdKey = "registration_id";
                prefs.getString(regIdKey, null);

                // The fetch is asynchronous, so initialize carries on to routing without waiting.
                // The listener runs later, when the task completes.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed fetch is only logged; nothing is stored and no retry is
                                // made until the next launch.
                                if (!task.isSuccessful()) {
                                    Log.w(logTag, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Any exception while storing or registering the token is printed
                                // and swallowed, so a failure here does not stop the activity.
                                try{
                                    // Get new Instance ID token
                                    String token = task.getResult().getToken();
                                    // This opens the same preferences file as prefs, by the same
                                    // name resource, with its own local editor. apply writes
                                    // asynchronously, unlike the commit calls elsewhere.
                                    SharedPreferences sharedPref = FirstSplashActivity.this.getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("registration_id", token);
                                    editor.apply();
                                    MyFirebaseMessagingService.registerFcmToken(getApplication(), token);

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            // Later launches use the stored apiUrlInUse and fall back to the app id's default base
            // URL if the key is missing.
            switch (AppUtils.getAppId(FirstSplashActivity.this)) {
                case "com.zenbetix.sports.reformabit":
                    toServer = prefs.getString("apiUrlInUse", AppUtils.sportsApiUrl);
                    break;
                case "com.zenbetix.retailcompany.hkshopcom":
                    toServer = prefs.getString("apiUrlInUse", AppUtils.retailApiUrl);
                    break;
                default:
                    toServer = prefs.getString("apiUrlInUse", AppUtils.apiUrl);
                    break;
            }
            apiUrlInUse = toServer;

        }

        // The builder and manager ids get the login screen with the default apiUrl rather than
        // apiUrlInUse. The one retail id must pass a camera-permission check first, and all other
        // ids go to the splash.
        switch (AppUtils.getAppId(FirstSplashActivity.this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                setupLoginScreen(AppUtils.apiUrl);
                break;
            case "com.zenbetix.retailcompany.hkshopcom":
                if (!AppUtils.getAppId(this).equals("com.zenbetix.retailcompany.hkshopcom")) {
                    return;
                }
                if (ColorUtils.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    if (!ActivityCompat.shouldShowRequestPermissionRationale
                            (FirstSplashActivity.this, Manifest.permission.CAMERA)) {
                        // Explain why the permission is needed
                        AppUtils.trackEvent("no permission", "true");
                        AppUtils.trackEvent("no permission", "show explanation");

                        // "Yes" opens the system settings, and coming back from them recreates the
                        // activity through onActivityResult. "No" recreates the activity at once,
                        // so onCreate and this check run again.
                        new LoadingDialog2(FirstSplashActivity.this, 3)
                                .setTitle("Warning")
                                .setMessage("Please switch on Camera Permission to use QR Code Scanner")
                                .setNegativeText("No")
                                .setPositiveText("Yes")
                                .showCancelButton(true)
                                .setPositiveListener(new LoadingDialog2.ChoiceListener() {
                                    @Override
                                    public void onChoice(LoadingDialog2 dialog) {
                                        dialog.cancel();
                                        // A "package:" Uri with this app's package name opens the
                                        // details page for this app.
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(i, settingsRequestCode);
                                    }
                                })
                                .setNegativeListener(new LoadingDialog2.ChoiceListener() {
                                    @Override
                                    public void onChoice(LoadingDialog2 dialog) {
                                        dialog.cancel();
                                        recreate();
                                    }
                                })
                                .show();
                    } else {
                        // Request the permission
                        ActivityCompat.requestPermissions
                                (FirstSplashActivity.this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                    }
                } else {
                    // With the permission already granted, the app goes straight to the splash
                    // using the URL chosen above.
                    showSplash(apiUrlInUse);
                }
                break;
            default:
                showSplash(apiUrlInUse);
                break;
        }
    }

    /**
     * Replaces the content view with the login layout and sizes its views from the stored screen
     * size. It fills in saved credentials and wires the submit button to start a LoginTask against
     * the given apiUrl.
     */
    private void setupLoginScreen(final String apiUrl) {

        {//Initialize

            // Keeps the soft keyboard hidden when the login form first appears.
            FirstSplashActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setContentView(R.layout.loginsplashscreen);
            RelativeLayout relativeLayout = (RelativeLayout) FirstSplashActivity.this.findViewById(R.id.RelativeLayout1);
            //for touch listener when touch the background
            relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // hide the  keyborad
                    InputMethodManager imm = (InputMethodManager) FirstSplashActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                    return false;
                }
            });
        }
        {
            ImageView splashImageView = (ImageView) this.findViewById(R.id.splashscreen);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) splashImageView.getLayoutParams();
            // With the fallback sizes, the top margin is (int)(0.18*1280) = 230 px and the height
            // is (int)(0.3*720) = 216 px; the casts truncate.
            marginParams.topMargin = (int) (0.18 * prefs.getInt("screenHeight", 1280));
            marginParams.height = (int) (0.3 * prefs.getInt("screenWidth", 720));
            splashImageView.requestLayout();
            switch (AppUtils.getAppId(this)) {
                case "com.zenbetix.demo.appbuilder":
                case "com.zenbetix.appbuilder.manager":
                    splashImageView.setImageResource(R.drawable.login);
                    break;
                case "com.appone.mobilebuilder.manager":
                    splashImageView.setImageResource(R.mipmap.icon);
                    break;
                default:
                    splashImageView.setImageResource(R.drawable.login);
                    break;
            }
        }
        {
            TextView textView = (TextView) FirstSplashActivity.this.findViewById(R.id.textViewsplash);
            switch (AppUtils.getAppId(this)) {
                case "com.zenbetix.demo.appbuilder":
                case "com.zenbetix.appbuilder.manager":
                    textView.setText("");
                    break;
                case "com.appone.mobilebuilder.manager":
                    textView.setText("Nimbus Manager");
                    break;
                default:
                    textView.setText("");
                    break;
            }
        }
        {
            loginField = (EditText) this.findViewById(R.id.loginEdit);
            switch (AppUtils.getAppId(this)) {
                case "com.zenbetix.demo.appbuilder":
                case "com.zenbetix.appbuilder.manager":
                    loginField.setHint("e.g. login@kestrel.example");
                    break;
                case "com.appone.mobilebuilder.manager":
                    loginField.setHint("e.g. login@nimbus.example");
                    break;
                default:
                    loginField.setHint("e.g. login@kestrel.example");
                    break;
            }
            passwordField = (EditText) this.findViewById(R.id.passwordEdit);

            //Auto Input
            if (prefs.getString("loginEdit", null) != null) {
                loginField.setText(prefs.getString("loginEdit", null));
            }
            if (prefs.getString("passwordEdit", null) != null) {
                passwordField.setText(prefs.getString("passwordEdit", null));
            }
        }
        {
            FButton loginButton = (FButton) this.findViewById(R.id.splashSubmitButton);
            // With the fallback sizes, the height is (int)(0.035*1280) = 44 px and the width is
            // (int)(0.16*720) = 115 px.
            loginButton.setHeight((int) (0.035 * prefs.getInt("screenHeight", 1280)));
            loginButton.setWidth((int) (0.16 * prefs.getInt("screenWidth", 720)));
            loginButton.setTextColor(Color.WHITE);

            switch (AppUtils.getAppId(this)) {
                case "com.zenbetix.demo.appbuilder":
                case "com.zenbetix.appbuilder.manager":
                    loginButton.setButtonColor(Color.parseColor("#fde017"));
                    break;
                case "com.appone.mobilebuilder.manager":
                    loginButton.setButtonColor(Color.parseColor("#457E9E"));
                    break;
                default:
                    loginButton.setButtonColor(Color.parseColor("#fde017"));
                    break;
            }

            loginButton.setShadowEnabled(true);
            loginButton.setShadowHeight(2);
            loginButton.setCornerRadius(12);
            // Connectivity is checked before the fields. When offline, a no-network dialog is
            // shown and no task is started.
            loginButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (AppUtils.isOnline(FirstSplashActivity.this)) {
                        // matches("") is true only for an empty string, so a value of only spaces
                        // counts as filled in.
                        if (!(loginField.getText().toString().matches(""))
                                && !(passwordField.getText().toString().matches(""))) {
                            // The new task replaces the field, and only this latest task is
                            // cancelled in onDestroy.
                            loginTask = new LoginTask(FirstSplashActivity.this,
                                    loginField.getText().toString(),
                                    passwordField.getText().toString(), apiUrl);
                            loginTask.execute((Void) null, (Void) null);
                        } else
                            Toast.makeText(FirstSplashActivity.this, "Please fill in account name and pw", Toast.LENGTH_SHORT).show();
                    } else {
                        NoNetworkDialog.showNoNetworkDialog(FirstSplashActivity.this);
                    }
                }
            });
        }
        {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.findViewById(R.id.splashSubmitButton).getLayoutParams();
            // A bottom margin of 10% of the stored height, for example 128 px for a height of
            // 1280.
            marginParams.bottomMargin = (int) (0.1 * prefs.getInt("screenHeight", 1280));
            this.findViewById(R.id.splashSubmitButton).requestLayout();
        }
    }

    /**
     * Switches to the splash layout and fades the placeholder image in over 500 ms. One second
     * later it starts a SplashTask with the given URL, the app id and MODE_USER.
     */
    private void showSplash(final String url) {
        setContentView(R.layout.splashscreen);
        splashImage = (ImageView) FirstSplashActivity.this.findViewById(R.id.splashscreen);
        splashImage.setImageResource(R.drawable.white_splash);

        ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
        fadeInSplash.setDuration(500);
        fadeInSplash.start();

        // start delay work in the background
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This activity is passed twice, once in the first argument position and once in
                // the fourth.
                splashTask = new SplashTask(FirstSplashActivity.this, url, AppUtils.getAppId(FirstSplashActivity.this), FirstSplashActivity.this, SplashTask.MODE_USER);
                splashTask.execute((Void) null, (Void) null);
            }
        }, 1000);
    }

    /**
     * Nulling the field after cancel(true) makes a second call, for example from onBackPressed and
     * then onDestroy, do nothing.
     */
    private void cancelSplashTask() {
        if (splashTask != null) {
            splashTask.cancel(true);
            splashTask = null;
        }
    }

    /**
     * Chooses a splash display based on which of s and s1 are null, then calls listener.onDismiss.
     * Every onDismiss call checks listener for null first. If both are set, s1 is loaded, then s
     * 1.5 s after the first load ends, then onDismiss 1.5 s after the second, so at least 3 s plus
     * load time.
     */
    @Override
    public void onChoice(final ChoiceListener listener, String s, String s1) {

        if(s1!=null && s!=null){
            // show s1 first, then s after a delay
            ImageTarget target = new ImageTarget() {
                private void finishLoading() {
                    AppUtils.trackEvent("loading()", "load");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The second target loads s into the same view. Its own finishLoading
                            // ends the sequence with onDismiss instead of another load.
                            ImageTarget target = new ImageTarget() {
                                private void finishLoading() {
                                    AppUtils.trackEvent("loading()", "load");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(listener!=null)listener.onDismiss();
                                        }
                                    }, 1500);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, ImageLoader.LoadSource loadSource) {
                                    AppUtils.trackEvent("loading image", "animation");
                                    // Both 800 ms animators work on the view's alpha; the bitmap
                                    // is swapped between their starts.
                                    ObjectAnimator fadeOutSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 1, 0);
                                    fadeOutSplash.setDuration(800);
                                    fadeOutSplash.start();
                                    splashImage.setImageBitmap(bitmap);
                                    ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
                                    fadeInSplash.setDuration(800);
                                    fadeInSplash.start();
                                    finishLoading();
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    finishLoading();
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            };
                            // Setting the target as the view's tag keeps a reference to it for as
                            // long as the view holds the tag.
                            splashImage.setTag(target);
                            // The image is requested sized to the screen width and height that
                            // AppUtils reports for this activity.
                            App.imageManager.load(s).noFade().resize((int) AppUtils.getScreenWidth(FirstSplashActivity.this), (int) AppUtils.getScreenHeight(FirstSplashActivity.this)).centerInside().onlyScaleDown().into(target);
                        }
                    }, 1500);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, ImageLoader.LoadSource loadSource) {
                AppUtils.trackEvent("loading image", "animation");
                // The first image has no fade-out step; it is set and faded in from alpha 0 over
                // 800 ms.
                splashImage.setImageBitmap(bitmap);
                ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
                fadeInSplash.setDuration(800);
                fadeInSplash.start();
                finishLoading();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                finishLoading();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };
            splashImage.setTag(target);
            App.imageManager.load(s1).noFade().resize((int) AppUtils.getScreenWidth(FirstSplashActivity.this), (int) AppUtils.getScreenHeight(FirstSplashActivity.this)).centerInside().onlyScaleDown().into(target);
        } else if (s == null){
            if (s != null) {
                if (listener != null) listener.onDismiss();
                return;
            }
            // getIdentifier returns 0 when this package has no drawable named "splash". In that
            // case onDismiss is called at once, with no image and no delay.
            int drawableId = FirstSplashActivity.this.getResources().getIdentifier("splash", "drawable", FirstSplashActivity.this.getPackageName());
            if (drawableId != 0){
                splashImage.setImageResource(R.drawable.splash);
                ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
                fadeInSplash.setDuration(500);
                fadeInSplash.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.onDismiss();
                    }
                }, 1000);
            } else if(listener!=null)listener.onDismiss();
        } else {
            // "APP_SPLASH" selects the bundled splash drawable instead of loading s as an image
            // address. s cannot be null in this branch.
            if (s.equals("APP_SPLASH")){

                splashImage.setImageResource(R.drawable.splash);
                ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
                fadeInSplash.setDuration(500);
                fadeInSplash.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null)listener.onDismiss();
                    }
                }, 1000);
            } else {
                // Loads s as a single remote image and calls onDismiss 1.5 s after the load
                // succeeds or fails.
                ImageTarget target = new ImageTarget() {
                    private void finishLoading() {
                        AppUtils.trackEvent("loading()", "load");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener!=null)listener.onDismiss();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, ImageLoader.LoadSource loadSource) {
                        AppUtils.trackEvent("loading image", "animation");
                        ObjectAnimator fadeOutSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 1, 0);
                        fadeOutSplash.setDuration(800);
                        fadeOutSplash.start();
                        splashImage.setImageBitmap(bitmap);
                        ObjectAnimator fadeInSplash = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
                        fadeInSplash.setDuration(800);
                        fadeInSplash.start();
                        finishLoading();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        finishLoading();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                };
                splashImage.setTag(target);
                App.imageManager.load(s).noFade().resize((int) AppUtils.getScreenWidth(FirstSplashActivity.this), (int) AppUtils.getScreenHeight(FirstSplashActivity.this)).centerInside().onlyScaleDown().into(target);
            }

        }
    }

    /**
     * Nothing happens when this activity is itself dismissed as a listener.
     */
    @Override
    public void onDismiss() {

    }

    /**
     * Only a return from the settings screen is handled. The result code is ignored, because
     * recreating runs onCreate and the camera check again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == settingsRequestCode){
            this.recreate();
        }
    }

    /**
     * The splash task is cancelled before the default back handling finishes the activity.
     * System.gc only asks the runtime to collect.
     */
    @Override
    public void onBackPressed() {
        cancelSplashTask();
        super.onBackPressed();
        System.gc();
    }

    /**
     * Order matters here: prefs must be opened before any branch calls initialize or writes flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is not the root of its task finishes at once, so opening it into an
        // existing task does not restart the launch flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (AppUtils.apiUrl.contains("9")){
            Toast.makeText(this, "API9 Testing", Toast.LENGTH_SHORT).show();
        }
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = getSharedPreferences(
                getString(R.string.KEY), Context.MODE_PRIVATE);
        switch (AppUtils.getAppId(this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                initialize();
                break;
            case "com.zenbetix.retailcompany.hkshopcom":
                if (!AppUtils.getAppId(this).equals("com.zenbetix.retailcompany.hkshopcom")) {
                    return;
                }
                // On the retail id's first launch without camera permission, the permission is
                // requested and the flag is cleared. onRequestPermissionsResult then either calls
                // initialize or recreates the activity, and later launches go straight to
                // initialize, which does its own camera check.
                if (prefs.getBoolean("HKfirstTimeOperation", true)) {
                    if (ColorUtils.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions
                                (FirstSplashActivity.this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                        // editor is assigned here because initialize, which normally creates it,
                        // is not called on this path.
                        editor = prefs.edit();
                        editor.putBoolean("HKfirstTimeOperation", false);
                        editor.commit();
                    } else initialize();
                } else initialize();
                break;
            default:
                initialize();
                break;

        }
    }

    /**
     * Both tasks are cancelled so neither keeps working for a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        cancelSplashTask();
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the camera request code is handled; other codes fall through and do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize();
                } else {

                    // permission denied
                    Toast.makeText(this, "Please switch on Camera Permission to use QR Code Scanner", Toast.LENGTH_SHORT).show();
                    // Recreating runs onCreate again. Because HKfirstTimeOperation is now false,
                    // it goes straight to initialize, which shows the settings dialog or asks
                    // again.
                    this.recreate();
                }
                return;
            }
        }
    }

    /**
     * If the stored splash task has been cancelled, the activity is recreated so the launch flow
     * starts again from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (splashTask!= null){
            if (splashTask.isCancelled()){
                this.recreate();
            }
        }
    }
}
