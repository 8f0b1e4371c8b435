/*
 * Hosts a WebView page chosen by a navigation action, reloads it on swipe, and passes images from
 * a chooser, a gallery pick or the camera back to the page. navAction and adminMode come from
 * setNavigation or, after recreation, from saved state. onActivityCreated resolves them through
 * the shared App maps into currentUrl, adds the admin query when needed, and loads the page. File
 * inputs reach openFileChooser through the chrome client, and each branch starts an activity whose
 * result onActivityResult matches by request code before answering filePathCallback or calling
 * page JavaScript. Back presses are posted to BackNavigationHandler, which steps the WebView back
 * through its history.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;

import java.io.File;

import org.json.JSONObject;

public class GeneralWebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BackNavigable {

    /**
     * These request codes tell onActivityResult which flow finished, so they must stay distinct.
     * 100 is the bridge's photo pick and 4000 is the camera; 1 and 2 further down are the
     * single-uri callback and the chooser.
     */
    private int pickPhotoRequestCode = 100;
    private int cameraRequestCode = 4000;
    private View rootView;
    private WebView webView;
    /**
     * Single-uri upload callback, answered under valueRequestCode and cleared after one answer so
     * it is never called twice.
     */
    private ValueCallback<Uri> uploadCallback;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set from App's static fields in onActivityCreated and null before that, so loadPage and
     * onRefresh depend on that method having run.
     */
    private ThemeColors themeProvider;
    private String currentUrl;
    private NestedSettings urlBuilder;
    private SettingsMap routeProvider;
    private String appId;
    /**
     * Key that routeProvider maps to a page path; saved and restored with adminMode and position.
     */
    private String navAction;
    private int adminMode;
    private Handler backHandler;
    /**
     * Stays -1 until setPosition or restored state sets it; this class only saves and restores it.
     */
    private int position = -1;
    private SharedPreferences prefs;

    private String tag = "WebView";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.trackEvent(this.tag, "onCreateView");
        // Resizes the window when the soft keyboard opens, so page inputs stay above the keyboard
        // instead of being covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This preferences file supplies the language, vendorID and admin_token values used to
        // build and post URLs.
        this.prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

        this.rootView = inflater.inflate(R.layout.m_general_webview_with_refresh_no_toolbar, container, false);
        this.refreshLayout = rootView.findViewById(R.id.mPullRefreshView);
        this.refreshLayout.setOnRefreshListener(this);
        webView = rootView.findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        // JavaScript must be on for the Android bridge and for the evaluateJavascript calls in
        // onActivityResult.
        mWebSettings.setJavaScriptEnabled(true);
//多窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setAllowFileAccess(true);
        // Page scripts can reach AndroidBridge as window.Android, so a page can call choosePhoto
        // and showToast.
        webView.addJavascriptInterface(new AndroidBridge(getActivity()), "Android");
        // Hardware layer on API 21 and above, software layer below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // no cache
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                GeneralWebFragment.this.openFileChooser(filePathCallback);
                return true;
            }


        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Logs each sub-resource the page requests, not only page navigations.
                AppUtils.trackEvent("url", url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // The spinner turns on for every page start and turns off in onPageFinished or in
                // the legacy error callback.
                GeneralWebFragment.this.refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                GeneralWebFragment.this.refreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                GeneralWebFragment.this.refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    // 如果沒有toast 就不顯示錯誤
                    if (GeneralWebFragment.this.toastEnabled) {
                        Toast.makeText(getActivity(), "Opss!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A true result means the app handled the URL itself and the WebView does not load
                // it. False lets the WebView navigate as usual.
                boolean returnValue = AppUtils.handleUrlAction(url, webView.getContext(), GeneralWebFragment.this.webView);
                AppUtils.trackEvent("shouldOverrideUrlLoading", String.valueOf(returnValue));
                return returnValue;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // super runs first. The error code and description are read only on API 23 and
                // above, the levels where this callback supplies them.
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AppUtils.trackEvent("onReceivedError", error.getErrorCode() + " - " + error.getDescription().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // HTTP errors are logged under the same event name as load errors, with the
                    // status, reason phrase and response headers.
                    AppUtils.trackEvent("onReceivedError", errorResponse.getStatusCode() + " - " + errorResponse.getReasonPhrase() + " - " + errorResponse.getResponseHeaders());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // super cancels the load, so pages with certificate errors are not shown; the URL
                // and primary error code are then logged.
                super.onReceivedSslError(view, handler, error);
                AppUtils.trackEvent("onReceivedError", error.getUrl() + " - " + error.getPrimaryError());
            }
        });
        this.backHandler = new BackNavigationHandler(this);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed only while the WebView has history; otherwise this
                // returns false and the activity handles back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    // Actions other than key down are swallowed without acting, so a single press
                    // posts only one goBack.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (GeneralWebFragment.this.backHandler != null) {
                        // goBack runs later from the handler's message queue, not inside this key
                        // callback.
                        GeneralWebFragment.this.backHandler.sendEmptyMessage(1);
                    }
                    return true;
                }
                return false;
            }
        });

        AppUtils.trackEvent("WebViewfragment", "end");
        return rootView;
    }

    // Resolves a content uri to a file path through its "_data" column.
    private String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Throws when the provider has no _data column. The caller's catch absorbs the
            // exception after setFileUri has already been sent, so the page gets the uri without a
            // path.
            int index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Callback from onShowFileChooser that is waiting for an answer. It is set before the dialog
     * opens and cleared after each answer from the chooser, the camera, a cancel or a failure.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private int valueRequestCode = 1;
    private int chooserRequestCode = 2;

    /**
     * onClick compares the chosen label with these entries, so the first entry opens the image
     * chooser and the second opens the camera.
     */
    private String[] items = {
            "File Chooser \u6587\u4ef6\u9078\u64c7\u5668",
            "Take Picture \u62cd\u7167"
    };

    /**
     * Stores the callback, then asks the user for a source. Every path from here must end in one
     * onReceiveValue call.
     */
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
        new AlertDialogWrapper.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        //  When user click a item of AlertDialog
                        if (items[item].equals(items[0])) {
                            // Asks for an openable image, wrapped in ACTION_CHOOSER so the user
                            // picks the app; the result returns under chooserRequestCode.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                            chooser.putExtra(Intent.EXTRA_INTENT, intent);
                            chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                            GeneralWebFragment.this.startActivityForResult(chooser, chooserRequestCode);
                        } else if (items[item].equals(items[1])) {
                            openCamera();
                        }
                        // dismiss() does not fire the cancel listener, so after a pick the
                        // callback stays pending until onActivityResult answers it.
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or an outside tap cancels the dialog; no activity starts,
                        // so the page is answered with an empty array at once.
                        Log.v(tag, tag + " # onCancel");
                        GeneralWebFragment.this.filePathCallback.onReceiveValue(new Uri[]{});
                        GeneralWebFragment.this.filePathCallback = null;
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Requests camera and storage permissions, then starts the capture intent with output going to
     * a new temp file exposed through FileProvider. Denied permission, a missing camera app or an
     * exception each answer the page empty through cancelFileChooser.
     */
    private void openCamera() {
        try {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

            PermissionHelper.requestPermissions(getActivity(), permissions,
                    null, null, new PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String packageName = getActivity().getPackageName();
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                                File photoFile = AppUtils.createTempImageFile(getActivity());
                                // getUriForFile needs a FileProvider registered under the package
                                // name plus ".provider".
                                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                        packageName + ".provider", photoFile);
                                AppUtils.trackEvent("imageUri", photoURI + "");
                                // EXTRA_OUTPUT makes the camera write the full image to this uri
                                // instead of returning a thumbnail in the intent.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                GeneralWebFragment.this.startActivityForResult(takePictureIntent, cameraRequestCode);
                                // Returning here skips cancelFileChooser, so the callback stays
                                // pending until the cameraRequestCode result arrives.
                                return;
                            }
                            cancelFileChooser();
                        }

                        @Override
                        public void onPermissionsDenied() {
                            cancelFileChooser();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            cancelFileChooser();
        }
    }

    // Answers the page's file input with no file, so that it can ask again
    private void cancelFileChooser() {
        // The null check lets this run safely after the callback has already been answered, which
        // avoids a second answer.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(new Uri[]{});
            this.filePathCallback = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackEvent(this.tag, "onResume");
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isOnline((Context) getActivity())) {
            switch (AppUtils.getAppId((Context) getActivity())) {
                case "com.example.retail.shop":
                    String vendorId = prefs.getString("vendorID", "");
                    String postUrl = this.currentUrl;
                    if (postUrl != null) {
                        // Example: with vendorID "v7" stored, the body is appId= followed by
                        // App.appVersionName and then &vendorId=v7. Unlike the first load, it
                        // carries no lang field.
                        String postData = "appId=" + App.appVersionName + "&vendorId=" + vendorId;
                        webView.postUrl(currentUrl, postData.getBytes());
                    }
                    break;
                default:
                    GeneralWebFragment.this.webView.reload();
                    break;
            }
        } else {
            this.refreshLayout.setRefreshing(false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        try {
            // Dispatches on the request code. Every branch runs inside one try, so any failure is
            // only printed and the page gets no further answer.
            Log.v(tag, tag + " # onActivityResult # requestCode=" + requestCode + " # resultCode=" + resultCode);
            // This code comes from the bridge's choosePhoto. The page learns of the image through
            // its own setFileUri and setFilePath functions, and JSONObject.quote turns each value
            // into a quoted, escaped JavaScript string argument.
            if (requestCode == this.pickPhotoRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = intent.getData();
                    // 透過javascript的上傳鈕
                    webView.evaluateJavascript("setFileUri(" + JSONObject.quote(selectedImage.toString()) + ")", null);
                    String path = getFilePath(getActivity(), selectedImage);
                    // A null _data value becomes the text "null" through String.valueOf, so the
                    // page receives that string.
                    webView.evaluateJavascript("setFilePath(" + JSONObject.quote(String.valueOf(path)) + ")", null);
                }
            } else if (requestCode == this.valueRequestCode) {
                if (this.uploadCallback == null) {
                    return;
                }
                // A missing intent or a non-OK result gives null, which still answers and then
                // clears the callback.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                this.uploadCallback.onReceiveValue(result);
                this.uploadCallback = null;
            } else if (requestCode == GeneralWebFragment.this.chooserRequestCode) {
                if (this.filePathCallback == null) {
                    return;
                }
                Uri uri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                }
                // A missing uri, such as from a backed-out chooser, is answered with an empty
                // array rather than null.
                if (uri != null) {
                    Log.v(this.tag, tag + " # result.getPath()=" + uri.getPath());
                    this.filePathCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    this.filePathCallback.onReceiveValue(new Uri[]{});
                }
                this.filePathCallback = null;
            } else if (requestCode == cameraRequestCode) {
                AppUtils.trackEvent("WebView", "REQUEST_GET_THE_THUMBNAIL");
                // On RESULT_OK the page receives a FileProvider uri for the file that
                // AppUtils.createTempImageFile returns here, and a media-scan broadcast is sent
                // for that uri.
                if (resultCode == Activity.RESULT_OK) {
                    // Handle successful photo capture and selection
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", AppUtils.createTempImageFile(getActivity()));
                    AppUtils.trackEvent("imageUri", imageUri + "");
                    File file = new File(imageUri.getPath());
                    Uri data = Uri.fromFile(file);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                    Uri contentUri = Uri.fromFile(file);

                    this.filePathCallback.onReceiveValue(new Uri[]{imageUri});
                    this.filePathCallback = null;
                } else {
                    // Handle cancelled capture
                    this.filePathCallback.onReceiveValue(new Uri[]{});
                    this.uploadCallback = null;
                    this.filePathCallback = null;
                    Uri imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", AppUtils.createTempImageFile(getActivity()));
                    File photoFile = new File(imageUri.getPath());
                    Log.v(this.tag, this.tag + " # file=" + photoFile.exists());
                    if (photoFile.exists() == true) {
                        photoFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a fresh fragment, call this before onActivityCreated; on recreation the saved values
     * replace these.
     */
    public void setNavigation(String navAction, int adminMode) {
        this.navAction = navAction;
        this.adminMode = adminMode;
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    /**
     * Builds the URL from navAction the same way onActivityCreated does but does not store it in
     * currentUrl, so onRefresh keeps using the earlier URL. For the retail shop app id it always
     * POSTs with lang.
     */
    public void loadPage() {
        String path = routeProvider.getValue(navAction);
        String url = urlBuilder.getValue(AppUtils.getLanguage(this.prefs), path);
        // Example: a resolved URL U with appId A1 and stored admin_token T9 becomes
        // U?appId=A1&token=T9.
        if (this.adminMode == SplashTask.MODE_ADMIN) {
            // Append data
            url += "?appId=:app_id&token=:app_token";

            String adminToken = prefs.getString("admin_token", null);
            // If no admin token is stored, the hosting activity is finished.
            if (adminToken == null) {
                getActivity().finish();
            } else {
                url = url.replace(":app_id", appId);
                url = url.replace(":app_token", adminToken);
                // Opening a talkManager page clears all notifications, whatever the notification
                // state.
                if (url.contains("talkManager")) {
                    MyFirebaseMessagingService.cancelAllNotifications(getActivity().getApplicationContext());
                }
            }
        }
        AppUtils.trackEvent("webURL", url);
        switch (AppUtils.getAppId((Context) getActivity())) {
            case "com.example.retail.shop":
                String vendorId = prefs.getString("vendorID", "");
                String postUrl = url;
                if (postUrl != null) {
                    String postData = "appId=" + App.appVersionName + "&vendorId=" + vendorId + "&lang=" + AppUtils.getLanguage(this.prefs);
                    webView.postUrl(url, postData.getBytes());
                }
                break;
            default:
                this.webView.loadUrl(url);
                break;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.trackEvent("webURL", "onActivityCreated");
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent.
            this.position = savedInstanceState.getInt("mPos");
            adminMode = savedInstanceState.getInt("appadminmode");
            navAction = savedInstanceState.getString("navAction");
        }

        this.appId = App.appVersionName;
        this.themeProvider = App.themeConfig;
        this.urlBuilder = App.sessionStore;
        this.routeProvider = App.actionMap;
        // The refresh spinner uses the theme's Header color.
        refreshLayout.setColorSchemeColors(themeProvider.getColor("Header"));

        String path = routeProvider.getValue(navAction);
        this.currentUrl = urlBuilder.getValue(AppUtils.getLanguage(this.prefs), path);
        AppUtils.trackEvent("prepare_webURL", this.currentUrl);
        if (adminMode == SplashTask.MODE_ADMIN) {
            // Append data
            this.currentUrl += "?appId=:app_id&token=:app_token";

            String adminToken = prefs.getString("admin_token", null);
            if (adminToken == null) {
                getActivity().finish();
            } else {
                this.currentUrl = this.currentUrl.replace(":app_id", appId);
                this.currentUrl = this.currentUrl.replace(":app_token", adminToken);
                if (this.currentUrl.contains("talkManager")) {
                    // Unlike loadPage, this clears notifications only when an id or badge count is
                    // recorded, and it also resets that state.
                    if (MyFirebaseMessagingService.notificationId != 0 || NotificationReceiver.badgeCount != 0) {
                        MyFirebaseMessagingService.cancelAllNotifications(getActivity().getApplicationContext());
                        MyFirebaseMessagingService.clearNotificationState(getActivity());
                    }
                }
            }
        }
        // For the retail shop app id, a URL containing app_file is POSTed with appId, vendorId and
        // lang. Any other URL falls through into default, which loads it with GET.
        switch (AppUtils.getAppId((Context) getActivity())) {
            case "com.example.retail.shop":
                String vendorId = prefs.getString("vendorID", "");
                String postUrl = this.currentUrl;
                if (postUrl != null && postUrl.contains("app_file")) {
                    String data = "appId=" + App.appVersionName + "&vendorId=" + vendorId + "&lang=" + AppUtils.getLanguage(this.prefs);
                    AppUtils.trackEvent("webURL", currentUrl);
                    webView.postUrl(currentUrl, data.getBytes());
                    break;
                }
            default:
                // A null currentUrl loads nothing.
                if (this.currentUrl != null) {
                    AppUtils.trackEvent("webURL", currentUrl);
                    this.webView.loadUrl(this.currentUrl);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the keys that onActivityCreated reads back.
        outState.putInt("mPos", position);
        outState.putInt("appadminmode", adminMode);
        outState.putString("navAction", navAction);
    }

    /**
     * Starts false, so error toasts and bridge toasts stay hidden until setUserVisibleHint reports
     * the page visible.
     */
    private boolean toastEnabled = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.toastEnabled = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.trackEvent(this.tag, "onDestroyView_Done");
    }

    /**
     * Page scripts call these annotated methods as Android.choosePhoto() and
     * Android.showToast(text). They run on a WebView background thread, not the main thread.
     */
    class AndroidBridge {

        Context context;

        AndroidBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String choosePhoto() {
            AppUtils.trackEvent("choosePhoto", "choosePhoto");
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            GeneralWebFragment.this.startActivityForResult(pickPhoto, GeneralWebFragment.this.pickPhotoRequestCode);
            return "test";
        }

        @JavascriptInterface
        public void showToast(String mesage) {
            // When toastEnabled is false, the message is dropped.
            if (toastEnabled) {
                Toast.makeText(context, mesage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
