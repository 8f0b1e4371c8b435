/*
 * Shows a web page in a toolbar fragment with pull-to-refresh. newInstance packs the URL and two
 * header style ints into the arguments, and onCreateView reads them, styles the view and sets up
 * the WebView. Its client keeps the refresh spinner in step with page loads and sends link clicks
 * to AppUtils.handleUrlAction. While the page has history, the back key is handed to a
 * BackNavigationHandler built with this fragment; as a BackNavigable, the fragment offers goBack
 * to step back through the WebView's history.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenbetix.como.library.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewFragment extends ToolbarFragment  implements SwipeRefreshLayout.OnRefreshListener, BackNavigable {
    private String url = null;
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;

    public WebViewFragment() { }

    /**
     * The keys "link", "header_font" and "header" are read back in onCreateView.
     */
    public static WebViewFragment newInstance(String url, int headerFont, int header) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("link", url);
        args.putInt("header_font", headerFont);
        args.putInt("header",header);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupToolbar(View rootView){
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Uses the shared menu but hides its talk item.
        toolbar.inflateMenu(R.menu.main_single_icon);
        toolbar.getMenu().findItem(R.id.talk).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // getArguments must be non-null here, and only newInstance sets the arguments.
        url = getArguments().getString("link");
        int headerFont = getArguments().getInt("header_font");
        int header = getArguments().getInt("header");
        View rootView = inflater.inflate(R.layout.m_general_webview_with_refresh, container, false);
        applyStyle(rootView,headerFont,App.appTypeface,header);
        setupToolbar(rootView);
        refreshLayout =  rootView.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);

        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Uses a hardware layer on API 21 and above, and a software layer below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Clearing with true also drops disk-cached files, so each opening fetches the page again.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows from page start to page finish, or until an error occurs.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                refreshLayout.setRefreshing(false);
                // The error can arrive after the fragment has left its activity, so the toast is
                // skipped then.
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "Opss!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load, so the error is only tracked here.
                super.onReceivedSslError(view, handler, error);
                AppUtils.trackEvent("onReceivedError", error.getUrl() + " - " + error.getPrimaryError());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the app handled the URL; false lets the WebView load it.
                return AppUtils.handleUrlAction(url, view.getContext(), webView);
            }
        });
        handler = new BackNavigationHandler(this);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN sends message 1, and the matching key-up is also consumed so
                // the activity does not handle the same back press. With no history, false lets
                // the activity handle back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if(handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    return true;
                }
                return false;
            }
        });

        // URLs containing "orderProductDetails" are loaded with a POST of URL-encoded form fields;
        // all other URLs use a plain GET.
        if(url.contains("orderProductDetails")) {
            AppUtils.trackEvent("post", "post");
            String postData = null;
            try {
                postData = "username=" + URLEncoder.encode("my_username", "UTF-8") + "&password=" + URLEncoder.encode("my_password", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped at once, because no page event would stop it.
        if(AppUtils.isOnline(getActivity())) {
            webView.reload();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void goBack() {
       webView.goBack();
    }
}
