/*
 * Application subclass that keeps process-wide state in public static fields and sets up shared
 * services at process start. onCreate builds the AppComponent unless AppComponentFactory says to
 * skip. It then asks Google Play services to update the security provider and prepares a TLSv1.2
 * context. Next it builds the shared ImageLoader with an RGB_565 bitmap config and a 20 MB memory
 * cache and registers it as the global instance. Last, it installs a drawer image loader that
 * picks placeholders by tag name and loads through Picasso. imageManager, read by other classes,
 * is set only when that setup runs.
 */
package com.zenbetix.como.library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import unnamed.AppComponent;
import unnamed.AppComponentFactory;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.ChatAdapter;
import unnamed.HistoryChatAdapter;
import unnamed.ImageLoader;
import unnamed.ImageMap;
import com.squareup.picasso.LruCache;
import unnamed.MenuConfig;
import unnamed.MessageList;
import androidx.multidex.MultiDex;
import unnamed.NestedSettings;
import unnamed.NewsStorage;
import unnamed.ParamList;
import unnamed.Reloadable;
import unnamed.SettingsMap;
import unnamed.StoreInfoMap;
import unnamed.TalkViewDialog;
import unnamed.ThemeColors;

public class App extends Application {
    public static String KEY_FB_HAVE_TOKEN = "FB_HaveToken";
    public static String KEY_FB_NO_PROFILE = "FB_NoProfile";
    public static String KEY_FB_HAVE_PROFILE = "FB_HaveProfile";
    public static String KEY_FB_NO_TOKEN = "FB_NoToken";

    public static String serverHost;
    public static ParamList languageList;
    public static String appName;
    public static String baseUrl;

    public static String deviceUuid;


    public static Reloadable sessionUser;
    public static Reloadable pendingUser;
    public static boolean debugEnabled = false;

    public static TalkViewDialog talkViewDialog;
    public static NestedSettings sessionStore;
    public static SettingsMap actionMap;
    public static NewsStorage newsStorage;
    public static ChatAdapter chatAdapter;
    public static HistoryChatAdapter historyChatAdapter;
    public static StoreInfoMap adConfig;
    public static ImageMap iconMap;

    public static int memoryLimit;
    public static String languageCode;
    public static String appVersionName;

    public static int configId = 0;
    public static int talkTabIndex = 0;
    public static MessageList chatMessages;

    public static String themeName;
    public static MenuConfig preferenceStore;
    public static ThemeColors themeConfig;
    public static Typeface appTypeface;

    public static ImageLoader imageManager;

    public static int getMemoryLimit() {
        return memoryLimit;
    }

    private AppComponent appComponent;

    public static AppComponent getAppComponent(Context context) {
        // Works from any context of this app because its application context is this App instance;
        // returns null when onCreate skipped component creation.
        return ((App) context.getApplicationContext()).appComponent;
    }

    public static void setPendingUser(Reloadable s) {
        pendingUser = s;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setSessionUser(Reloadable s) {
        sessionUser = s;
    }

    public static void releaseHistoryChatPlayer() {
        // Needs historyChatAdapter to have been assigned elsewhere first; it is null until then.
        historyChatAdapter.releaseMediaPlayer();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.trackEvent("App", "onCreate");

        // When skipped, none of the setup below runs, so appComponent and imageManager stay null.
        if (AppComponentFactory.shouldSkip(this)) {
            return;
        }

        //Initialize App component
        AppComponent component = AppComponentFactory.createComponent(this);

        appComponent = component;

        try {
            // Updates the security provider through Google Play services so newer TLS versions
            // work on older devices; each failure is only logged and startup goes on.
            ProviderInstaller.installIfNeeded(this.getApplicationContext());
            SSLContext minSSLContext= SSLContext.getInstance("TLSv1.2");
            // Passing null for all three arguments uses the default key managers, trust managers
            // and secure random source.
            minSSLContext.init( null, null, null );
            minSSLContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The per-app heap limit in megabytes; it is only logged here.
        int memoryClass = activityManager.getMemoryClass();

        AppUtils.trackEvent("RAM", "" + memoryClass);
        AppUtils.trackEvent(getPackageName(), getPackageName());

        // Prefer the external cache directory, fall back to the internal one
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }

        // Prepare
        ImageLoader.Builder builder = new ImageLoader.Builder(getApplicationContext());
        OkHttpClient client = new OkHttpClient();
        File fileCache = cacheDir;// 100 MB
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache for this client in the chosen
        // directory.
        client.setCache(new Cache(fileCache, 100 * 1024 * 1024));

        // RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888. A 1080 x 1920
        // bitmap takes 4,147,200 bytes instead of 8,294,400. The memory cache holds 20 * 1024 *
        // 1024 = 20,971,520 bytes.
        imageManager = builder
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setMemoryCache(new LruCache(20 * 1024 * 1024))// 20 MB
                .setDebugging(false)
                .build();

        try {
            // If a global loader is already set, the exception is swallowed so startup continues;
            // imageManager still points to the loader built above.
            ImageLoader.init(imageManager);
        } catch (IllegalStateException ignored) {
            //already initialized
        }

        //Set custom placeholder and image loading function
        AppComponentFactory.createComponent(this);
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public Drawable placeholder(Context context, String name) {
                // Placeholders by tag: the profile tag gets the library's default, the account
                // header tag gets a blank 56 dp primary-colour icon, "customUrlItem" gets a blank
                // 56 dp red icon, and any other name gets the base implementation's result.
                if (DrawerImageLoader.Tags.PROFILE.name().equals(name)) {
                    return DrawerUIUtils.getPlaceHolder(context);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(name)) {
                    return new IconicsDrawable(context).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(name)) {
                    return new IconicsDrawable(context).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                } else {
                    return super.placeholder(context, name);
                }
            }

            @Override
            public void set(ImageView view, Uri uri, Drawable placeholder) {
                // Drawer images load through Picasso's global instance with the placeholder chosen
                // above.
                Picasso.get().load(uri).placeholder(placeholder).into(view);
            }
        });

    }

    /**
     * Creates the shared NewsStorage at most once. Returns false only when the constructor throws,
     * which leaves newsStorage null; returns true when it already existed or was just created.
     */
    public static boolean initNewsStorage() {
        try {
            if (App.newsStorage == null) App.newsStorage = new NewsStorage();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getBaseUrl() {
        return App.baseUrl;
    }

}
