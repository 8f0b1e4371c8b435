/*
 * Shows one purchased order: its image in two views, its plan name, a dialog with its description
 * and a terms dialog. A web view posts the order number and login id to the server's order-details
 * action. The order must be given through setOrder before onActivityCreated, or come back from the
 * saved state, where onSaveInstanceState stores it along with the toolbar title. onCreateView
 * caches views, and onActivityCreated fills them once the activity exists.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;

import org.apache.http.util.EncodingUtils;

public class OrderDetailFragment extends ToolbarFragment {
    private View rootView;
    private String appName;
    private String appVersion;
    private NestedSettings config;
    private ThemeColors theme;

    private ImageView orderImage;
    private ImageView orderThumb;

    private TextView orderNameText;
    private RelativeLayout detailLayout;


    private TextView termsButton;

    private SimpleBodyDialog detailDialog;
    private ScrollableServiceDialog termsDialog;

    private WebView webView;

    /**
     * The order to display; onActivityCreated dereferences it throughout, so it must be set or
     * restored before then.
     */
    private ArticleList.Article order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reformabit_my_order_view,
                container, false);
        orderImage = (ImageView) rootView.findViewById(R.id.order_image);
        orderThumb = (ImageView) rootView.findViewById(R.id.order_thumb);
        orderNameText = (TextView) rootView.findViewById(R.id.order_name);

        detailLayout = (RelativeLayout) rootView.findViewById(R.id.detail_layout);
        termsButton = (TextView) rootView.findViewById(R.id.terms_and_condition_button);

        webView = (WebView) rootView.findViewById(R.id.webview);


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * OrderListAdapter calls this right after constructing the fragment and before navigating to
     * it.
     */
    public void setOrder(ArticleList.Article o) {
        this.order = o;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no activity attached, nothing is loaded or wired.
        if (getActivity() != null) {
            // After recreation, the order and title come from the bundle written by
            // onSaveInstanceState and replace whatever setOrder held.
            if (savedInstanceState != null) {
                order = (ArticleList.Article) savedInstanceState
                        .getSerializable("mMyOrder");
                title = savedInstanceState.getString("fragmentTitle");
            }
            this.appName =  App.appName;
            this.appVersion = App.appVersionName;
            this.config = App.sessionStore;
            this.theme = App.themeConfig;
            // The title restored above is the one passed on to applyTheme.
            applyTheme(rootView, theme, title);

            // The same image URL loads into both the large image and the thumbnail, each fitted
            // and cropped to its own view size.
            App.imageManager.load(order.getImageUrl())
                    .placeholder(R.drawable.loading).error(R.drawable.loading).fit()
                    .centerCrop().into(orderImage);

            App.imageManager.load(order.getImageUrl())
                    .placeholder(R.drawable.loading).error(R.drawable.loading).fit()
                    .centerCrop().into(orderThumb);

            orderNameText.setText(order.getPlanName());

            detailLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Built fresh on each tap and kept in a field, so the positive button can
                    // cancel it.
                    detailDialog = new SimpleBodyDialog(getActivity(), android.R.style.Theme_Black);
                    detailDialog.setCancelable(true);
                    detailDialog.setTitle(order.getPlanName());
                    detailDialog.setBody(order.getDescription());
                    detailDialog.setPositiveText("確定");
                    detailDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailDialog.cancel();
                        }
                    });
                    detailDialog.show();
                }
            });

            termsButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    termsDialog = new ScrollableServiceDialog(getActivity(), android.R.style.Theme_Black);
                    termsDialog.setCancelable(true);
                    termsDialog.setTitle("服務條款!");
                    termsDialog.setBody("服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款" +
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款" +
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款" +
                            "服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款");
                    termsDialog.setPositiveText("確定");
                    termsDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            termsDialog.cancel();
                        }
                    });
                    termsDialog.show();
                }
            });

            // Without a current login session, the login id is sent as an empty string.
            String mProfileId = LoginSession.getCurrent() != null ? LoginSession.getCurrent().getUserId() : "";
            // The body is form-style: for order number 123 and user 42 it reads
            // orderProductId=123&appId=com.example.fitness.app&loginType=FB&loginId=42, with the
            // values joined as they are.
            String postData = "orderProductId="+order.getOrderNumber()+"&appId=com.example.fitness.app&loginType=FB&loginId="+mProfileId;
            // The body goes as UTF-8 bytes in a POST to the server host, with the action in the
            // query string, and the web view renders the page that comes back.
            webView.postUrl(App.serverHost + "?action=orderProductDetails", EncodingUtils.getBytes(postData, "UTF-8"));

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written with the title so that onActivityCreated can restore both after recreation.
        outState.putSerializable("mMyOrder", order);
        outState.putString("fragmentTitle", title);
        super.onSaveInstanceState(outState);
    }
}
