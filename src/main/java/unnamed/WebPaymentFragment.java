/*
 * Shows a payment page in a WebView and checks each finished URL to end the flow. newInstance
 * stores the link in the arguments, and onCreateView reads it, sets up the WebView and loads it. A
 * finished URL containing action=doExpressCheckoutPayment removes the content_frame3 view and
 * shows a thank-you dialog that cannot be cancelled. Its button sets
 * ProductItemFragment.PAYMENT_REQUEST_CODE as the activity result and finishes the activity. A URL
 * containing action=cancel removes the same view and shows a cancel notice. Back presses step back
 * through WebView history via BackNavigationHandler, and a swipe reloads the page when online.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WebPaymentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BackNavigable {

    /**
     * onCreateView reads "link" from the arguments, so a fragment made without this factory has no
     * arguments to read.
     */
    public static WebPaymentFragment newInstance(String link) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    private WebView webView;

    private SwipeRefreshLayout refreshLayout;

    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String link = getArguments().getString("link");
        View root = inflater.inflate(R.layout.webviewpayment, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.mPullRefreshView);
        refreshLayout.setOnRefreshListener(this);
        webView = (WebView) root.findViewById(R.id.webview);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        //多窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Hardware layer on API 21 and above, software layer below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                getActivity();
            }

        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setDomStorageEnabled(true);
        // Clears the WebView cache, including disk files, before the first load. The cache is
        // shared by the whole app, so other WebViews lose theirs too.
        webView.clearCache(true);
        this.webView.setWebViewClient(new WebViewClient() {
            // These are fields so each button listener can cancel its own dialog; a later matching
            // page load replaces them.
            public SimpleBodyDialog courseDialog;
            public SimpleBodyDialog purchaseDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means the app handled the URL and the WebView does not load it.
                return AppUtils.handleUrlAction(url, view.getContext(), WebPaymentFragment.this.webView);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                WebPaymentFragment.this.refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                WebPaymentFragment.this.refreshLayout.setRefreshing(false);

                // contains matches anywhere in the URL, including the query string, so a redirect
                // that carries either action value triggers the same handling.
                AppUtils.trackEvent("url", url);

                if (url.contains("action=doExpressCheckoutPayment")) {

                    // 付款成功
                    // 先移除掉webView畫面
                    View contentFrame = getActivity().findViewById(R.id.content_frame3);
                    if (contentFrame != null) {
                        ((ViewGroup) contentFrame.getParent()).removeView(contentFrame);
                    }
                    SimpleBodyDialog dialog;
                    String s = AppUtils.getAppId(getActivity());
                    // This app id gets the course dialog, and every other app id gets the purchase
                    // dialog. Whichever dialog is built is then shown.
                    if (s.equals("com.example.sports.trainer")) {
                        // 感謝購買課程
                        // 付費成功, 關閉詳情
                        courseDialog = new SimpleBodyDialog(getActivity(), android.R.style.Theme_Black);
                        courseDialog.setCancelable(false);
                        courseDialog.setTitle("感謝購買課程!");
                        courseDialog.setBody("感謝購買課程感謝購買課程感謝購買課程感謝購買課程感謝購買課程感謝購買課程");
                        courseDialog.setPositiveText("填寫健康問卷");
                        courseDialog.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                courseDialog.cancel();
                                // The activity's caller receives PAYMENT_REQUEST_CODE as the
                                // result code, not as a request code.
                                getActivity().setResult(ProductItemFragment.PAYMENT_REQUEST_CODE);
                                getActivity().finish();
                            }
                        });
                        dialog = courseDialog;
                    } else {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
                        // 會員
                        String memberId = prefs.getString("Member_id", null);
                        // A stored Member_id selects the member text; otherwise the other body
                        // text is used. Both buttons set the same result and finish the activity.
                        if (memberId != null) {
                            purchaseDialog = new SimpleBodyDialog(getActivity(), android.R.style.Theme_Black);
                            purchaseDialog.setCancelable(false);
                            purchaseDialog.setTitle("感謝購買!");
                            purchaseDialog.setBody("會員中心已加入購買詳情");
                            purchaseDialog.setPositiveText("完成");
                            purchaseDialog.setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    purchaseDialog.cancel();
                                    getActivity().setResult(ProductItemFragment.PAYMENT_REQUEST_CODE);
                                    getActivity().finish();
                                }
                            });
                        } else {
                            purchaseDialog = new SimpleBodyDialog(getActivity(), android.R.style.Theme_Black);
                            purchaseDialog.setCancelable(false);
                            purchaseDialog.setTitle("感謝購買!");
                            purchaseDialog.setBody("購買詳情已郵寄至閣下的電郵地址");
                            purchaseDialog.setPositiveText("完成");
                            purchaseDialog.setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    purchaseDialog.cancel();
                                    getActivity().setResult(ProductItemFragment.PAYMENT_REQUEST_CODE);
                                    getActivity().finish();
                                }
                            });
                        }
                        dialog = purchaseDialog;
                    }
                    dialog.show();
                } else if (url.contains("action=cancel")) {

                    // 付款失敗
                    // 先移除掉webView畫面
                    View contentFrame = getActivity().findViewById(R.id.content_frame3);
                    if (contentFrame != null) {
                        ((ViewGroup) contentFrame.getParent()).removeView(contentFrame);
                    }
                    LoadingDialog2 loadingDialog = new LoadingDialog2(getActivity(), 3);
                    loadingDialog.setTitle("Payment_Status");
                    loadingDialog.setMessage("Payment Canceled");
                    // The choice only confirms the dialog; on cancel no result is set and the
                    // activity stays open.
                    loadingDialog.setChoiceListener(new LoadingDialog2.ChoiceListener() {

                        @Override
                        public void onChoice(LoadingDialog2 pDialog) {
                            pDialog.confirm();
                        }
                    }).show();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Unlike GeneralWebFragment, this error toast shows whenever an activity is
                // attached, with no visibility check.
                WebPaymentFragment.this.refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Opss!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Created here on the main thread, so goBack runs on the main looper.
        this.handler = new BackNavigationHandler(this);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the WebView has history; on the first page it
                // returns false so the activity handles it.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press goes back once: on its down half
                    if (WebPaymentFragment.this.handler != null) {
                        WebPaymentFragment.this.handler.sendEmptyMessage(1);
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(link);
        return root;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isOnline(getActivity())) {
            this.webView.reload();
        } else {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void goBack() {
        webView.goBack();
    }
}
