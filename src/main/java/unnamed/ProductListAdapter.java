/*
 * Turns a list of products into RecyclerView rows in one of four layouts: "listview", "gridview",
 * "feedview" or "feedviewX". The layout is chosen once, by the viewType string given to the
 * constructor, and the viewType argument RecyclerView passes in is not used. buildViewHolder
 * inflates the layout and sizes its image from screen dimensions kept in SharedPreferences, and
 * ProductViewHolder looks up the views that layout has. bindProductView fills those views, loads
 * the product's first image with a fade, and wires a tap that opens a ProductItemFragment through
 * the NavigationListener. setProducts swaps the list without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

/**
 * Provides views to a RecyclerView from a list of products.
 */
public class ProductListAdapter extends RecyclerView.Adapter {

    private int imageHeight;
    private int imageWidth;
    /**
     * The whole list, not one item, is handed to the detail fragment on a tap, so it has to be the
     * same list the rows were bound from.
     */
    private ArrayList<ProductData.Product> products;
    private Activity activity;
    private int position;
    private String categoryName;
    private SharedPreferences preferences;
    private NavigationListener clickListener;
    private ThemeColors theme;
    private NestedSettings resolver;
    /**
     * Layout selector, compared by string equality in every bind and in the holder; any other
     * value leaves itemView null in buildViewHolder, which RecyclerView.ViewHolder rejects.
     */
    private String viewType;
    private String countryCode;
    private String languageCode;
    private String navigationTitle;
    /**
     * Overwritten with the bound product's currency on each bind and read only later in that same
     * call.
     */
    private String currency;

    public ProductListAdapter(String viewType, int position, String categoryName, ArrayList<ProductData.Product> products, Activity activity, SharedPreferences preferences,
            NavigationListener clickListener, ThemeColors colors, NestedSettings resolver, String languageCode, String countryCode, String navigationTitle) {
        this.viewType = viewType;
        this.products = products;
        this.activity = activity;
        this.position = position;
        this.categoryName = categoryName;
        this.preferences = preferences;
        this.clickListener = clickListener;
        this.theme = colors;
        this.resolver = resolver;
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.navigationTitle = navigationTitle;
    }

    // Return the size of your products (invoked by the layout manager)
    @Override public int getItemCount() {
        return products.size();
    }

    // Create new views (invoked by the layout manager)
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        // The cast holds because buildViewHolder is the only source of holders for this adapter.
        bindProductView((ProductViewHolder) holder, index);
    }

    /**
     * The "feedviewX" layout is handled entirely in the first branch, which returns early; every
     * other layout shares the price, image and click code below, and only "feedview" has a
     * separator to toggle.
     */
    public void bindProductView(final ProductViewHolder holder, final int index) {
        if (viewType.equals("feedviewX")) {
            holder.nameText.setText(products.get(index).getProductName());
            holder.nameText.setTextColor(theme.getColor("Font_main"));
            holder.nameText.setTypeface(App.appTypeface);

            holder.bodyText.setText(products.get(index).getContent());
            holder.bodyText.setTextColor(theme.getColor("Font_main"));
            holder.bodyText.setTypeface(App.appTypeface);

            // The intro button exists only in the feedviewX layout, so in this layout it is the
            // tap target instead of the whole row.
            holder.introButton.setButtonColor(ColorUtils.getColor(activity, R.color.fbutton_color_reformabit));
            holder.introButton.setShadowColor(ColorUtils.getColor(activity, R.color.fbutton_shadowcolor_reformabit));
            holder.introButton.setOnClickListener(new ThrottledClickListener() {
                @Override public void onThrottledClick(View view) {
                    // Navigate to item Fragment
                    ProductItemFragment itemFragment = new ProductItemFragment();
                    // index is the adapter position captured at bind time; the detail fragment
                    // receives the full list and opens on that entry.
                    itemFragment.setCurrentPage(index);
                    itemFragment.selectProduct(products);
                    // The title is resolved at tap time from the language stored in preferences at
                    // that moment, with navigationTitle as the key.
                    itemFragment.setTitle(resolver.getValue(AppUtils.getLanguage(activity.getSharedPreferences(activity.getString(R.string.KEY),
                            Context.MODE_PRIVATE)), navigationTitle));
                    // Without a listener the tap builds the fragment and then drops it.
                    if (clickListener != null) {
                        clickListener.onNavigate(true, itemFragment, 0);
                    }
                }
            });

            final ImageTarget target = new ImageTarget() {
                @Override public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadSource from) {
                    ObjectAnimator anim;
                    // A bitmap served from memory is set at once and faded in from transparent
                    // over 600 ms.
                    if (ImageLoader.LoadSource.MEMORY.equals(from)) {
                        holder.imageView.setImageBitmap(bitmap);
                        anim = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 0f, 1f);
                    } else {
                        // Otherwise the current picture fades out over 400 ms and the new bitmap
                        // is swapped in straight away, while the fade-in waits those 400 ms before
                        // running its own 600 ms, about one second in all.
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 1f, 0f);
                        fadeOut.setDuration(400);
                        fadeOut.start();
                        holder.imageView.setImageBitmap(bitmap);
                        anim = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 0f, 1f);
                        anim.setStartDelay(400); // after the fade-out
                    }
                    anim.setDuration(600);
                    anim.start();
                }

                @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }

                @Override public void onLoadStarted(Drawable placeholderDrawable) {
                    holder.imageView.setImageResource(R.drawable.loading);
                }
            };
            // Keeps a reference to this target on the ImageView for as long as the view holds the
            // tag, which lasts until the next bind replaces it.
            holder.imageView.setTag(target);
            // Requires at least one image; an empty image list throws IndexOutOfBoundsException
            // here.
            App.imageManager.load(products.get(index).getImages().get(0)).asBitmap().into(target);
            return;
        }

        currency = products.get(index).getCurrency();

        holder.nameText.setText(products.get(index).getProductName());
        holder.nameText.setTextColor(theme.getColor("Font_main"));
        holder.nameText.setTypeface(App.appTypeface);
        holder.nameText.setTextColor(theme.getColor("Font_main"));

        // Price display depends on the source. SELLING shows the marked price struck through in
        // gray plus the selling price in red. MARKED shows only the marked price, placed in the
        // selling-price view in blue. NO_PRICE hides both. Any other value leaves visibility as
        // the reused row last had it.
        if (products.get(index).getPriceSource() == ProductData.Product.SELLING_PRICE_SOURCE) {
            // separatorView is looked up only for "feedview", so it is touched only in that
            // layout.
            if (viewType.equals("feedview")) {
                holder.separatorView.setVisibility(View.VISIBLE);
            }
            holder.markPriceText.setVisibility(View.VISIBLE);
            holder.sellingPriceText.setVisibility(View.VISIBLE);
            AppUtils.trackEvent("Product." + "DISCOUNTED_PRICE", "" + ProductData.Product.SELLING_PRICE_SOURCE);
            holder.markPriceText.setText(currency + " " + AppUtils.formatDouble(products.get(index).getMarkedPrice()));
            holder.markPriceText.setTextColor(Color.GRAY);
            // OR-ing keeps the view's existing paint flags while adding the strike-through.
            holder.markPriceText.setPaintFlags(holder.markPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.sellingPriceText.setText(currency + " " + AppUtils.formatAmount(products.get(index).getSellingPrice()));
            holder.sellingPriceText.setTextColor(ColorUtils.getColor(activity, R.color.price_red));
        } else if (products.get(index).getPriceSource() == ProductData.Product.MARKED_PRICE_SOURCE) {
            if (viewType.equals("feedview")) {
                holder.separatorView.setVisibility(View.VISIBLE);
            }
            holder.markPriceText.setVisibility(View.GONE);
            holder.sellingPriceText.setVisibility(View.VISIBLE);
            AppUtils.trackEvent("Product." + "ORIGINAL_PRICE", "" + ProductData.Product.MARKED_PRICE_SOURCE);
            holder.sellingPriceText.setText(currency + " " + AppUtils.formatDouble(products.get(index).getMarkedPrice()));
            holder.sellingPriceText.setTextColor(ColorUtils.getColor(activity, R.color.price_blue));
        } else if (products.get(index).getPriceSource() == ProductData.Product.NO_PRICE_SOURCE) {
            AppUtils.trackEvent("Product." + "NO_PRICE", "" + ProductData.Product.NO_PRICE_SOURCE);
            if (viewType.equals("feedview")) {
                holder.separatorView.setVisibility(View.GONE);
            }
            holder.markPriceText.setVisibility(View.GONE);
            holder.sellingPriceText.setVisibility(View.GONE);
        }

        // Same image target as in the feedviewX branch, except the fade-in has no start delay, so
        // it begins while the fade-out is still running.
        final ImageTarget target = new ImageTarget() {
            @Override public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadSource from) {
                ObjectAnimator anim;
                if (ImageLoader.LoadSource.MEMORY.equals(from)) {
                    holder.imageView.setImageBitmap(bitmap);
                    anim = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 0f, 1f);
                } else {
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 1f, 0f);
                    fadeOut.setDuration(400);
                    fadeOut.start();
                    holder.imageView.setImageBitmap(bitmap);
                    anim = ObjectAnimator.ofFloat(holder.imageView, View.ALPHA, 0f, 1f);
                }
                anim.setDuration(600);
                anim.start();
            }

            @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
            }

            @Override public void onLoadStarted(Drawable placeholderDrawable) {
                holder.imageView.setImageResource(R.drawable.loading);
            }
        };
        holder.imageView.setTag(target);
        App.imageManager.load(products.get(index).getImages().get(0)).asBitmap().into(target);

        // A whole-row tap opens the same detail fragment that the feedviewX intro button opens.
        holder.itemView.setOnClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View view) {
                // Navigate to item Fragment
                ProductItemFragment itemFragment = new ProductItemFragment();
                itemFragment.setCurrentPage(index);
                itemFragment.selectProduct(products);
                itemFragment.setTitle(resolver.getValue(AppUtils.getLanguage(activity.getSharedPreferences(activity.getString(R.string.KEY),
                        Context.MODE_PRIVATE)), navigationTitle));
                if (clickListener != null) {
                    clickListener.onNavigate(true, itemFragment, 0);
                }
            }
        });
    }

    /**
     * Replaces the reference only; rows don't change until the caller calls notifyDataSetChanged.
     */
    public void setProducts(ArrayList<ProductData.Product> products) {
        this.products = products;
    }

    /**
     * Inflates the row for the adapter's viewType and sizes its image from "screenHeight" and
     * "screenWidth" in preferences, which default to 1280 and 720 when absent.
     */
    public ProductViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (this.viewType.equals("listview")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.Image);
            ViewGroup.LayoutParams ivImageParams = imageView.getLayoutParams();
            // List rows use 18% of the screen height: with the default 1280, 1280 * 0.18 = 230.4,
            // which the cast cuts to a 230 x 230 square.
            double height = preferences.getInt("screenHeight", 1280);
            height = height * 0.18;
            ivImageParams.height = (int) height;
            imageHeight = ivImageParams.height;
            // list rows use a square image
            ivImageParams.width = imageHeight;
            imageWidth = ivImageParams.width;
            imageView.setLayoutParams(ivImageParams);
        } else if (this.viewType.equals("gridview")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_grid, parent, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.Image);
            ViewGroup.LayoutParams ivImageParams = imageView.getLayoutParams();
            // Grid cells with the defaults are 1280 * 0.30 = 384 high and 720 * 0.50 = 360 wide,
            // so each of the two columns gets half the screen width.
            double height = preferences.getInt("screenHeight", 1280);
            double width = preferences.getInt("screenWidth", 720);
            height = height * 0.30;
            width = width * 0.50;
            ivImageParams.width = (int) width;
            ivImageParams.height = (int) height;
            imageHeight = ivImageParams.height;
            imageWidth = ivImageParams.width;
            imageView.setLayoutParams(ivImageParams);
        } else if (this.viewType.equals("feedview")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_feed, parent, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.Image);
            ViewGroup.LayoutParams ivImageParams = imageView.getLayoutParams();
            // Feed rows span the full screen width and 45% of its height, 1280 * 0.45 = 576 with
            // the defaults.
            double height = preferences.getInt("screenHeight", 1280);
            height = height * 0.45;
            ivImageParams.width = preferences.getInt("screenWidth", 720);
            ivImageParams.height = (int) height;
            imageHeight = ivImageParams.height;
            imageWidth = ivImageParams.width;
            imageView.setLayoutParams(ivImageParams);
        } else if (this.viewType.equals("feedviewX")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reformabit_row_layout_feed, parent, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.Image);
            ViewGroup.LayoutParams ivImageParams = imageView.getLayoutParams();
            // Same sizing as "feedview", applied to the layout that has body text and an intro
            // button.
            double height = preferences.getInt("screenHeight", 1280);
            height = height * 0.45;
            ivImageParams.width = preferences.getInt("screenWidth", 720);
            ivImageParams.height = (int) height;
            imageHeight = ivImageParams.height;
            imageWidth = ivImageParams.width;
            imageView.setLayoutParams(ivImageParams);
        }

        ProductViewHolder viewHolder = new ProductViewHolder(itemView);
        return viewHolder;
    }

    /**
     * An inner, not static, class, so it reads the adapter's viewType to decide which optional
     * views to look up; views its layout doesn't use stay null.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView markPriceText;
        TextView sellingPriceText;
        ImageView imageView;
        View separatorView;
        FButton introButton;
        TextView bodyText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.ProductName);
            markPriceText = (TextView) itemView.findViewById(R.id.ProductMarkPrice);
            sellingPriceText = (TextView) itemView.findViewById(R.id.ProductSellingPrice);
            imageView = (ImageView) itemView.findViewById(R.id.Image);
            if (viewType.equals("feedview")) {
                separatorView = itemView.findViewById(R.id.seperator);
            } else if (viewType.equals("feedviewX")) {
                bodyText = (TextView) itemView.findViewById(R.id.BodyText);
                introButton = (FButton) itemView.findViewById(R.id.intro_button);
            }
        }

    }

}
