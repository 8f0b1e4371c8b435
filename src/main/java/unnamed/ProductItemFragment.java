/*
 * Shows one product: its name, description and an image pager with page dots, plus a price and buy
 * button for priced products. onCreateView only looks up the views. onActivityCreated fills them,
 * but only when a product is known from selectProduct or from saved state, and it uses the theme,
 * host, version name and label set held in App statics. The buy button opens PaymentActivity for a
 * result, except that one specific app id first requires a stored profile login with plus
 * membership. A payment result clears the back stack, and onSaveInstanceState keeps the product,
 * page and title for recreation.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenbetix.como.library.App;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.view.product.PaymentActivity;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

public class ProductItemFragment extends ToolbarFragment implements ViewPager.OnPageChangeListener {

    private NestedSettings labelObject;
    private SharedPreferences prefs;
    private ImageSlideAdapter pagerAdapter;
    private ProductData.Product product;
    private RelativeLayout pagerLayer;
    private TextView contentText;
    private ViewPager viewPager;
    /**
     * Number of pages in the adapter; dotViews holds one indicator per page, in page order.
     */
    private int dotCount;
    private ImageView[] dotViews;
    private LinearLayout dotsContainer;
    private TextView nameText;
    private Fragment self;
    private ThemeColors theme;
    private String apiUrl;
    private String appId;
    private android.view.ViewGroup.LayoutParams pagerLayoutParams;
    private FButton buyButton;
    private View buttonShadow;


    /**
     * Index into the list given to selectProduct; it is -1 until setCurrentPage runs, so
     * setCurrentPage must be called before selectProduct.
     */
    private int currentPage = -1;
    private View rootView;
    /**
     * Request code passed to startActivityForResult when opening PaymentActivity, and compared in
     * onActivityResult against the result code.
     */
    public static int PAYMENT_REQUEST_CODE = 999;


    /**
     * Builds one dot per adapter page, all unselected, then marks the first as selected to match
     * the pager starting at item 0. It is called only when the adapter does not have exactly one
     * page.
     */
    private void setupDots() {
        this.dotCount = this.pagerAdapter.getCount();
        this.dotViews = new ImageView[this.dotCount];

        for (int i = 0; i < this.dotCount; i++) {
            this.dotViews[i] = new ImageView(getActivity());
            this.dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            // -2 is WRAP_CONTENT for both dimensions; each dot gets 4 pixels of margin on its left
            // and right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(4, 0, 4, 0);
            this.dotsContainer.addView(this.dotViews[i], params);
        }
        this.dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.self = this;
        // Inflated without a parent; the buy button and its shadow start hidden and are shown only
        // for priced products in onActivityCreated.
        this.rootView = inflater.inflate(R.layout.product_item, null);
        this.nameText = (TextView) this.rootView.findViewById(R.id.productName);
        this.buyButton = (FButton) this.rootView.findViewById(R.id.buyButton);
        this.buttonShadow = this.rootView.findViewById(R.id.buttonShadow);
        this.buyButton.setVisibility(View.GONE);
        this.buttonShadow.setVisibility(View.GONE);
        this.buyButton.setVisibility(View.GONE);
        this.buttonShadow.setVisibility(View.GONE);
        this.contentText = (TextView) this.rootView.findViewById(R.id.productContent);
        this.pagerLayer = (RelativeLayout) this.rootView.findViewById(R.id.pager_layer);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.pager_introduction);
        this.dotsContainer = (LinearLayout) this.rootView.findViewById(R.id.viewPagerCountDots);
        return this.rootView;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // On a payment result, every back stack entry is popped unless the bottom entry's name is
        // contained in RegisterFragment's simple class name; popBackStack is asynchronous, so the
        // loop schedules one pop per entry.
        if (res == PAYMENT_REQUEST_CODE) {
            String tag;
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                tag = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getName();
                if (!RegisterFragment.class.getSimpleName().contains(tag)) {
                    for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
            // For the one app id also checked by the buy button, the host MainActivity is told
            // through SelectionListener to select item 7.
            if (AppUtils.getAppId((Context) getActivity()).equals("com.zenbetix.sports.reformabit")
                    && (getActivity() instanceof MainActivity)) {
                ((SelectionListener) getActivity()).onSelected(7);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void selectProduct(ArrayList<ProductData.Product> products) {
        // Throws unless setCurrentPage has first set a valid index, since currentPage starts at
        // -1.
        product = products.get(this.currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Resets every dot to unselected, then highlights the dot at the selected position.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < this.dotCount; i++) {
            this.dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        this.dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    public void setCurrentPage(int i) {
        this.currentPage = i;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0);
        // Saved state takes priority over any product set earlier, restoring the keys written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.product = (ProductData.Product) savedInstanceState.getParcelable("product");
            this.title = savedInstanceState.getString("fragmentTitle");
            this.currentPage = savedInstanceState.getInt("mPos");
        }
        // Without a product, nothing below runs and the views stay as inflated.
        if (this.product != null) {
            this.theme = App.themeConfig;
            this.apiUrl = App.serverHost;
            this.appId = App.appVersionName;
            this.labelObject = App.sessionStore;
            applyTheme(this.rootView, this.theme, this.title);
            if (getActivity() instanceof MainActivity) {
                setupMenu(this.rootView, (MainActivity) getActivity());
            }
            Double heightKoeff = Double.valueOf(0.42d);
            // Pager height is 42% of the stored screen height; with the defaults, 1280 × 0.42 =
            // 537.6, which the cast truncates to 537 pixels, and the width is 720.
            int height = (int) (((double) this.prefs.getInt("screenHeight", 1280)) * heightKoeff.doubleValue());
            int width = this.prefs.getInt("screenWidth", 720);
            this.pagerAdapter = new ImageSlideAdapter(getActivity(), this.product, height, width);
            this.nameText.setText(this.product.getProductName());
            this.nameText.setTypeface(App.appTypeface);
            this.pagerLayoutParams = this.pagerLayer.getLayoutParams();
            this.pagerLayoutParams.height = height;
            this.pagerLayoutParams.width = width;
            this.pagerLayer.setLayoutParams(this.pagerLayoutParams);
            // Only products whose price source is marked or selling get a price line and buy
            // button; all others hide the separator, the price block and the button.
            if (this.product.getPriceSource() == ProductData.Product.MARKED_PRICE_SOURCE || this.product.getPriceSource() == ProductData.Product.SELLING_PRICE_SOURCE) {
                this.contentText.setText(this.product.getContent() + "\n\n\n\n");
                this.contentText.setTypeface(App.appTypeface);
                TextView tv = (TextView) this.rootView.findViewById(R.id.productsellingPrice);
                Double price = Double.valueOf(0.0d);
                // The price shown comes from the field that matches the price source, formatted by
                // AppUtils.formatDouble.
                if (this.product.getPriceSource() == ProductData.Product.MARKED_PRICE_SOURCE) {
                    price = this.product.getMarkedPrice();
                    tv.setText(AppUtils.formatDouble(price));
                } else if (this.product.getPriceSource() == ProductData.Product.SELLING_PRICE_SOURCE) {
                    price = this.product.getSellingPrice();
                    tv.setText(AppUtils.formatDouble(price));
                }
                this.buttonShadow.setBackgroundColor(Color.parseColor("#f2f2f2"));
                this.buyButton.setText(this.product.getButtonName());
                this.buyButton.setTypeface(App.appTypeface);
                this.buyButton.setTextColor(this.theme.getColor("Button_Pri_Font"));
                this.buyButton.setButtonColor(this.theme.getColor("Button_Pri"));
                this.buyButton.setShadowColor(this.theme.getColor("Button_Sdw"));
                this.buyButton.setShadowEnabled(true);
                this.buyButton.setShadowHeight(4);
                this.buyButton.setCornerRadius(12);
                // The appId read in this handler comes from AppUtils.getAppId, separately from the
                // appId field that is sent in the extras.
                this.buyButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        // App check
                        String appId = AppUtils.getAppId((Context) ProductItemFragment.this.getActivity());
                        int switchVar = -1;
                        // Check appId
                        switch (appId.hashCode()) {
                            case 1644933742:
                                if (appId.equals("com.zenbetix.sports.reformabit")) {
                                    switchVar = 0;
                                    break;
                                }
                                break;
                            default:
                                switchVar = -1;
                                break;
                        }
                        switch (switchVar) {
                            // For that one app, a stored profile login together with the
                            // plus-member flag opens payment, a profile login without the flag
                            // does nothing, and any other login state navigates to
                            // FacebookLoginFragment instead.
                            case 0:
                                // Logged in.
                                if (ProductItemFragment.this.prefs.getString("FB_Login", App.KEY_FB_NO_TOKEN).equals(App.KEY_FB_HAVE_PROFILE)) {
                                    // Fb - plus member check
                                    if (ProductItemFragment.this.prefs.getBoolean("Fb_plus_Member_login", false)) {
                                        Intent intent = new Intent(ProductItemFragment.this.getActivity(), PaymentActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The extras carry the product, theme, label set, app id
                                        // and API host; the default branch builds the same set
                                        // under the same keys.
                                        bundle.putParcelable("product", ProductItemFragment.this.product);
                                        bundle.putParcelable("ThemeObject", ProductItemFragment.this.theme);
                                        bundle.putParcelable("LabelObject", ProductItemFragment.this.labelObject);
                                        bundle.putString("appId", ProductItemFragment.this.appId);
                                        bundle.putString("apiUrl", ProductItemFragment.this.apiUrl);
                                        intent.putExtras(bundle);
                                        ProductItemFragment.this.startActivityForResult(intent, ProductItemFragment.PAYMENT_REQUEST_CODE);
                                        return;
                                    }
                                    // Logged in without plus membership: nothing happens.
                                    return;
                                }
                                // Redirect to FacebookLoginFragment if logged out.
                                FacebookLoginFragment f = new FacebookLoginFragment();
                                f.init(0, ProductItemFragment.this.theme, ProductItemFragment.this.labelObject, ProductItemFragment.this.apiUrl, ProductItemFragment.this.appId, "");
                                // Navigation goes through the host activity as a
                                // NavigationListener; the cast throws if the host does not
                                // implement it.
                                NavigationListener nav = (NavigationListener) ProductItemFragment.this.getActivity();
                                if (nav != null) {
                                    nav.onNavigate(true, f, 0);
                                    return;
                                }
                                return;
                            default:
                                // All other apps open payment directly, and its result returns to
                                // onActivityResult under PAYMENT_REQUEST_CODE.
                                Intent intent2 = new Intent(ProductItemFragment.this.getActivity(), PaymentActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putParcelable("product", ProductItemFragment.this.product);
                                bundle2.putParcelable("ThemeObject", ProductItemFragment.this.theme);
                                bundle2.putParcelable("LabelObject", ProductItemFragment.this.labelObject);
                                bundle2.putString("appId", ProductItemFragment.this.appId);
                                bundle2.putString("apiUrl", ProductItemFragment.this.apiUrl);
                                intent2.putExtras(bundle2);
                                ProductItemFragment.this.startActivityForResult(intent2, ProductItemFragment.PAYMENT_REQUEST_CODE);
                                return;
                        }
                    }
                });
                this.buyButton.setVisibility(View.VISIBLE);
                this.buttonShadow.setVisibility(View.VISIBLE);
            } else {
                this.contentText.setText(this.product.getContent());
                this.contentText.setTypeface(App.appTypeface);
                this.rootView.findViewById(R.id.seperator).setVisibility(View.GONE);
                View view = this.rootView.findViewById(R.id.itemPrice);
                this.buyButton.setVisibility(View.GONE);
                this.buttonShadow.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
            // The pager starts at the first image and reports page changes to this fragment so the
            // dots can follow.
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(0);
            this.viewPager.setOnPageChangeListener(this);
            // A single image hides the dot row; any other page count builds the dots.
            if (this.pagerAdapter.getCount() != 1) {
                setupDots();
            } else {
                this.dotsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the product, page index and title under the keys onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", this.currentPage);
        outState.putParcelable("product", this.product);
        outState.putString("fragmentTitle", this.title);
    }
}
