/*
 * Static helpers used across the app: backend URL settings, device and network checks, the splash
 * status dialog, hashing and the XOR-plus-Base64 video id transform, and logout routines that
 * clear SharedPreferences keys and App's shared caches. It also covers bitmap scaling, tinting and
 * EXIF rotation, WebView link routing, permissions, and camera file handling. Apart from the
 * public static URL fields the class holds no state. The camera helpers share one fixed output
 * file, so createImageUri and getRealPathFromUri agree on where a capture lives.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dralevan.FirstStage.FirstSplashActivity;
import com.zenbetix.como.library.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public final class AppUtils {

    // Backend base URLs: the setting app.api.url (sports and retail apps may have their own)
    public static String apiUrl = System.getProperty("app.api.url", "http://127.0.0.1:8080/api");
    /**
     * These are read once, when the class loads. If the sports or retail property is unset, the
     * field takes whatever apiUrl held at that moment, so later assignments to apiUrl do not
     * change it.
     */
    public static String sportsApiUrl = System.getProperty("app.api.url.sports", apiUrl);
    public static String retailApiUrl = System.getProperty("app.api.url.retail", apiUrl);

    /**
     * Both permission requests below use this same code, so a result callback cannot tell them
     * apart by code alone.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    private AppUtils() {
    }

    public static void trackEvent(String tag, String msg) {
        // String.valueOf turns a null message, such as a null exception message from
        // handleUrlAction, into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.APPID);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(SharedPreferences prefs) {
        return prefs.getString("language", "en");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network (for example, airplane mode) the info is null and the result is
        // false. A network that exists but is still connecting also counts as offline.
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No Network")
                .setMessage("No network connection. Please check your network settings and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    // Status dialog of the splash: "P" (preview) goes on into the app, the other codes close it
    public static void showErrorDialog(final Activity activity, final String code, final ErrorCallback callback) {
        String message;
        // A switch on a String throws NullPointerException for a null code. Unlisted codes get the
        // generic message but still show the code in brackets.
        switch (code) {
            case "001":
                message = "Cannot connect to the server. Please check your network and try again later.";
                break;
            case "P":
                message = "This app is in preview.";
                break;
            case "S":
                message = "This app has been suspended.";
                break;
            case "MD5_ERR":
                message = "The app configuration is damaged. Please restart the app.";
                break;
            default:
                message = "Unknown error.";
        }
        // The dialog cannot be cancelled, so OK is the only way out, and OK always leads to either
        // the callback or finish().
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(message + " (" + code + ")")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("P".equals(code)) {
                            callback.changeSplashScreen();
                        } else {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static String md5Hex(String text) {
        try {
            // The UTF-8 bytes are hashed. BigInteger with signum 1 reads the digest as positive,
            // and %032x left-pads with zeros, so a digest that starts with zero bytes still gives
            // 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String formatAmount(Number amount) {
        // Locale.US keeps the decimal separator a dot whatever the device locale, so 12.5 gives
        // "12.50". The argument must be a floating type such as Double, Float or BigDecimal; an
        // Integer makes %.2f throw IllegalFormatConversionException.
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // The backend sends a member's video ids XOR the key bytes, in URL-safe Base64 without padding. As the callers use them,
    // encrypt reads the backend's form back into the video id (VideoListTask logs the result as "decrypted") and decrypt is the
    // inverse (VideoTalkFragment sends its result as videoId, logged as "encrypted").
    public static String encrypt(String value, String key) {
        // These Base64 flags must match the backend's form: URL-safe alphabet, no padding and no
        // line breaks. The same flags appear in decrypt so the two stay inverse.
        return new String(xor(Base64.decode(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), key),
                StandardCharsets.UTF_8);
    }

    public static String decrypt(String value, String key) {
        return Base64.encodeToString(xor(value.getBytes(StandardCharsets.UTF_8), key),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The key bytes repeat cyclically: with a 3-byte key, data byte 4 is XORed with key byte 4
        // % 3 = 1. XOR undoes itself, so applying it twice with the same key restores the input.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    // Retail (HKShop) member logout
    public static void clearMemberLogin(SharedPreferences.Editor editor) {
        // The login flag is set to false rather than removed, so later reads see an explicit
        // logged-out state.
        editor.putBoolean("HKShop_Member_login", false);
        for (String key : new String[]{"email", "memberloginPw", "Member_id", "Member_status", "vendorID", "currency", "vendorName"}) {
            editor.remove(key);
        }
        // commit() writes synchronously, so the keys are gone before the caller continues; its
        // success result is ignored.
        editor.commit();
    }

    // Facebook member logout
    public static void clearFacebookLogin(SharedPreferences.Editor editor) {
        // The token is replaced with App's no-token marker rather than removed.
        editor.putString("FB_Login", App.KEY_FB_NO_TOKEN);
        editor.putBoolean("Fb_plus_Member_login", false);
        for (String key : new String[]{"Member_id", "Member_status", "Member_Name", "Member_Email", "Member_Gender",
                "Member_Height", "Member_Weight", "Member_birth_year", "Member_birth_month", "Member_birth_day"}) {
            editor.remove(key);
        }
        editor.commit();
        // The null guard is needed because clearAppCache may already have dropped newsStorage.
        if (App.newsStorage != null) App.newsStorage.items = null; // the member's bought courses (MyVideoFragment) go with them
    }

    public static void restartActivity(Activity activity) {
        Intent intent = new Intent(activity, FirstSplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the splash
        // starts alone. The caller is also finished explicitly.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void clearAppCache() {
        // Code that reads these fields must handle null after this call, as clearFacebookLogin
        // does for newsStorage.
        App.newsStorage = null;
        App.chatMessages = null;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static Drawable resourceToScaledDrawable(Resources res, int resId, float scaleX, float scaleY) {
        // The drawable is rendered into a bitmap so that non-bitmap drawables can be scaled too.
        // Math.max(1, ...) covers drawables with no intrinsic size, which report -1, because
        // createBitmap rejects sizes below 1.
        Drawable drawable = res.getDrawable(resId, null);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmapToScaledDrawable(res, bitmap, scaleX, scaleY);
    }

    // MainActivity passes its talk icon Bitmap under this name
    public static Drawable resourceToScaledDrawable(Resources res, Bitmap bitmap, float scaleX, float scaleY) {
        return bitmapToScaledDrawable(res, bitmap, scaleX, scaleY);
    }

    public static Drawable bitmapToScaledDrawable(Resources res, Bitmap bitmap, float scaleX, float scaleY) {
        // The size is rounded and clamped to at least 1 px: a 48 px icon at 0.6 becomes
        // round(28.8) = 29 px, and a very small icon at a small scale still gets 1 px.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
        return new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static Bitmap tintBitmap(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colors, so a shaped icon becomes a
        // solid silhouette in the given color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value (brightness) changes, scaled to 80% (for example 1.0 becomes 0.8);
        // hue, saturation and the original alpha are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // fonts/<name> from the assets (".ttf" added when the name has no extension), else the default font
    public static Typeface loadTypeface(Context context, String fontFamily) {
        // "Roboto" becomes "Roboto.ttf", while a name that already contains a dot, such as
        // "x.otf", is used as given.
        String file = fontFamily.contains(".") ? fontFamily : fontFamily + ".ttf";
        try {
            String[] fonts = context.getAssets().list("fonts");
            // The fonts folder is listed first so that a missing file falls back to
            // Typeface.DEFAULT. A failed listing also ends up at the default font.
            if (fonts != null && Arrays.asList(fonts).contains(file)) {
                return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    public static void showImageDialog(Activity activity, String url) {
        // The dialog is full-screen and black, and tapping the image closes it. Loading starts
        // before show(), into the ImageView the dialog already holds.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        App.imageManager.load(url).into(imageView);
        dialog.show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, the decor view's window token is used instead, so the keyboard
        // is still hidden for the activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Links a WebView must not load itself (tel:, mailto:, whatsapp:, intent:, ...) go to other apps
    public static boolean handleUrlAction(String url, Context context, WebView webView) {
        // Returning false lets the WebView load web links itself. Every other scheme returns true,
        // meaning it is handled here even when no app can open it.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            if (url.startsWith("intent:")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // as a browser does: only activities that take browsable links, never a named component
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                // The intent is launched only if some activity resolves it. Otherwise only an
                // http(s) fallback URL is loaded in the WebView, and any other fallback is
                // ignored.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                    webView.loadUrl(fallbackUrl);
                }
                return true;
            }
            // tel: links open the dialer with the number filled in rather than placing a call.
            // Every other scheme (mailto:, whatsapp:, ...) uses ACTION_VIEW.
            String action = url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
            context.startActivity(new Intent(action, Uri.parse(url)));
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // An unparseable intent URI, or a scheme with no app to handle it, is only logged, and
            // true is still returned.
            trackEvent("handleUrlAction", e.getMessage());
        }
        return true;
    }

    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("//")) {
            url = "https:" + url;
        }
        return url.replace(" ", "%20");
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasAllPermissions(Context context) {
        // All three permissions must be granted; one denial makes the result false.
        return isGranted(context, Manifest.permission.CAMERA)
                && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasAudioPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Storage, camera and microphone (chat photos and voice messages)
    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
    }

    // Storage and camera only (chat photos)
    public static void requestStoragePermissionsOnly(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    // The one camera output file: callers create it before the capture and find it again afterwards
    public static File createTempImageFile(Context context) {
        // The file name is fixed, so each capture overwrites the previous one.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_image.jpg");
    }

    public static Uri createImageUri(Context context) {
        // getRealPathFromUri recognises this URI by the same packageName + ".provider" authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", createTempImageFile(context));
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority())) {
            // A URI from createImageUri is mapped back by joining the camera file's folder with
            // the URI's last path segment, for example …/camera_image.jpg.
            return new File(createTempImageFile(context).getParentFile(), uri.getLastPathSegment()).getPath();
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other content URI is queried for the MediaStore DATA column. A provider without that
        // column, or with no rows, gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column != -1 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    // Decodes an image file and turns it upright by its EXIF orientation
    public static Bitmap loadOrientedBitmap(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degrees = 0;
        try {
            // Only the three plain rotations are handled. Mirrored or transposed orientations, a
            // missing tag, or unreadable EXIF data leave degrees at 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that fails to decode returns null here, and an upright image is returned
        // unchanged.
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The true flag filters while resampling. A 90 or 270 degree turn swaps the width and
        // height of the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until end of stream, and the whole content is held in memory. The
        // caller still owns the stream and must close it.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
