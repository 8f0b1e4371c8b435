/*
 * Binds a list of posts and offers into grid cards and opens a detail screen when a card is
 * tapped. Each item is one of three kinds, decided by which fields are non-null: an offer when it
 * has a remaining count, otherwise a video when it has a video URL, otherwise a plain post. bind
 * sets the card's overlays for that kind and picks the detail fragment for it inside the click
 * handler. It also loads the full picture through a tagged image target, which the next bind of
 * the same card cancels. The chosen fragment goes to the NavigationListener given to the
 * constructor.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbetix.como.library.App;

public class NewsGridAdapter extends RecyclerView.Adapter {

    private CouponList coupons;
    private String baseUrl;
    private String appId;
    private Context context;
    private String section;
    private String key;
    private ThemeColors theme;
    private NestedSettings settings;
    private int itemHeight;
    private int itemWidth;
    private Loadable pageNavigator;
    private NavigationListener navigationListener;

    /**
     * context is later cast to NavigationListener when detail fragments are built, so it must
     * implement that interface too.
     */
    public NewsGridAdapter(Context context, NavigationListener navigationListener, Loadable pageNavigator,
                           String baseUrl, String appId, CouponList coupons,
                           ThemeColors theme, NestedSettings settings, String key, String section, int itemHeight, int itemWidth) {
        this.context = context;
        this.navigationListener = navigationListener;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.coupons = coupons;
        this.theme = theme;
        this.settings = settings;
        this.key = key;
        this.section = section;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.pageNavigator = pageNavigator;
    }

    @Override
    public int getItemCount() {
        return coupons.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((NewsGridAdapter.ItemViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        recycle((ItemViewHolder) holder);
    }

    public void recycle(final ItemViewHolder holder) {
        super.onViewRecycled(holder);

    }

    public void bind(final ItemViewHolder holder, final int position) {

        // coupon item
        if (coupons.get(position).getCouponRemaining() != null) {

            // Every branch sets the visibility of all overlay views, since a recycled holder may
            // still show the overlays of the kind it was last bound to.
            holder.leftText.setVisibility(View.VISIBLE);
            holder.getText.setVisibility(View.VISIBLE);
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.leftText.setText(coupons.get(position).getCouponRemaining());
            holder.leftText.setTextColor(Color.WHITE);
            holder.getText.setText(coupons.get(position).getCouponUsed());
            holder.getText.setTextColor(Color.WHITE);
            holder.tagIcon.setImageResource(R.drawable.tag);
            // Padding is in pixels, 15 on each side.
            holder.tagIcon.setPadding(15, 15, 15, 15);
            holder.couponTextLayout.setVisibility(View.VISIBLE);
        } else {
            // video item
            if (coupons.get(position).getVideoUrl() != null) {
                holder.leftText.setVisibility(View.GONE);
                holder.getText.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);

            } else {
                // A plain post hides every overlay.
                holder.playIcon.setVisibility(View.GONE);
                holder.leftText.setVisibility(View.GONE);
                holder.getText.setVisibility(View.GONE);
                holder.tagIcon.setVisibility(View.GONE);
            }
            holder.couponTextLayout.setVisibility(View.GONE);
        }

        holder.itemTitle.setTextColor(theme.getColor("Font_main"));
        holder.itemTitle.setText(coupons.get(position).getMessage());

        holder.rootLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A tap does nothing unless both a context and a listener are present.
                if (context != null && navigationListener != null) {
                    ToolbarFragment fragment = null;

                    // The detail screen depends on the running application's id: one id gets its
                    // own set of fragments, and every other id uses the default branch.
                    String appsku = AppUtils.getAppId(context);
                    switch (appsku) {
                        case "com.zenbetix.sports.reformabit":
                            // For that application, a video post opens VideoPostFragment and any
                            // other post opens TextPostFragment, with no check of the video
                            // format.
                            if (coupons.get(position).getCouponRemaining() == null) {
                                if (coupons.get(position).getVideoUrl() != null) {
                                    VideoPostFragment tagAction = new VideoPostFragment();
                                    tagAction.bind(coupons.get(position));
                                    fragment = tagAction;
                                    // Each branch sets the tab index to the bound position and the
                                    // title to the settings value under section and key, so all
                                    // detail screens from this adapter share one title.
                                    fragment.setTabIndex(position);
                                    fragment.setTitle(settings.getValue(section, key));
                                } else {
                                    TextPostFragment textAction = new TextPostFragment();
                                    textAction.bind(coupons.get(position));
                                    fragment = textAction;
                                    fragment.setTabIndex(position);
                                    AppUtils.trackEvent("mLabelObject.getLabel(language, fragmentTitle", settings.getValue(section, key));
                                    fragment.setTitle(settings.getValue(section, key));
                                }
                            } else {
                                OfferFragment f = new OfferFragment();
                                // Offers also receive the whole list's status map, the page
                                // navigator and the context as a NavigationListener.
                                f.setDependencies(coupons.get(position), coupons.getStatusMap(), pageNavigator, (NavigationListener) context);
                                fragment = f;
                                fragment.setTabIndex(position);
                                fragment.setTitle(settings.getValue(section, key));
                            }
                            break;
                        default:
                            if (coupons.get(position).getCouponRemaining() == null) {
                                if (coupons.get(position).getVideoUrl() != null) {
                                    // A video URL containing .mpd, such as one ending in
                                    // stream.mpd, opens NewsVideoLinkFragment; any other video URL
                                    // opens NewsVideoPlayerFragment.
                                    if (coupons.get(position).getVideoUrl().contains(".mpd")) {
                                        NewsVideoLinkFragment f = new NewsVideoLinkFragment();
                                        f.bind(coupons.get(position), (NavigationListener) context);
                                        fragment = f;
                                        fragment.setTabIndex(position);
                                        fragment.setTitle(settings.getValue(section, key));
                                    } else {
                                        NewsVideoPlayerFragment f = new NewsVideoPlayerFragment();
                                        f.bind(coupons.get(position), (NavigationListener) context);
                                        fragment = f;
                                        fragment.setTabIndex(position);
                                        fragment.setTitle(settings.getValue(section, key));
                                    }

                                } else {
                                    // Posts with neither a remaining count nor a video URL open
                                    // NewsFeedItemFragment.
                                    NewsFeedItemFragment f = new NewsFeedItemFragment();
                                    f.bind(coupons.get(position), (NavigationListener) context);
                                    fragment = f;
                                    fragment.setTabIndex(position);
                                    fragment.setTitle(settings.getValue(section, key));
                                }
                            } else {
                                OfferFragment f = new OfferFragment();
                                f.setDependencies(coupons.get(position), coupons.getStatusMap(), pageNavigator, (NavigationListener) context);
                                fragment = f;
                                fragment.setTabIndex(position);
                                fragment.setTitle(settings.getValue(section, key));
                            }
                            break;
                    }

                    // Every branch above reads the item through the position captured when the
                    // card was bound, not one re-read at tap time.
                    navigationListener.onNavigate(true, fragment, 0);
                }
            }
        });

        // The target writes straight into this holder's image view and drives the fade animations.
        ImageTarget target = new ImageTarget() {
            @Override
            public void onPrepareLoad(Drawable drawable) {
                holder.itemImage.setImageResource(R.drawable.loading_narrow);

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, final LoadSource loadSource) {
                final ObjectAnimator oa;
                // From the memory cache, the bitmap is set at once and faded in from 0 to 1 alpha
                // over 600 ms.
                if (LoadSource.MEMORY == loadSource) {
                    holder.itemImage.setImageBitmap(bitmap);
                    oa = ObjectAnimator.ofFloat(holder.itemImage, View.ALPHA, 0.0F, 1.0F);
                } else {
                    // Otherwise, a 400 ms fade-out from 1 to 0 is started, the new bitmap is set
                    // right away, and the 600 ms fade-in is started after it on the same alpha
                    // property.
                    ObjectAnimator oaF = ObjectAnimator.ofFloat(holder.itemImage, View.ALPHA, 1, 0);
                    oaF.setDuration(400);
                    oaF.start();
                    holder.itemImage.setImageBitmap(bitmap);
                    oa = ObjectAnimator.ofFloat(holder.itemImage, View.ALPHA, 0.0F, 1.0F);
                }
                oa.setDuration(600);
                oa.start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }
        };
        if (holder.itemImage.getTag() != null) {
            // the row is bound again: its earlier picture must not land in it
            App.imageManager.cancelRequest((ImageTarget) holder.itemImage.getTag());
        }
        // The tag holds the target of the current request so the next bind of this card can cancel
        // it.
        holder.itemImage.setTag(target);
        // The full picture is requested with no resize step.
        App.imageManager.load(coupons.get(position).getFullPicture()).into(target);
    }

    /**
     * Replaces the list only; nothing here notifies the adapter, so the caller must do so to
     * redraw.
     */
    public void setCoupons(CouponList coupons) {
        this.coupons = coupons;
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_grid_item_q, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    /**
     * Views of one card, looked up once per holder so bind does not search the layout again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        ImageView tagIcon;
        TextView leftText;
        TextView getText;
        ImageView itemImage;
        ImageView playIcon;
        TextView itemTitle;
        RelativeLayout couponTextLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.PercentRelativeLayout);
            tagIcon = (ImageView) itemView.findViewById(R.id.tag);
            leftText = (TextView) itemView.findViewById(R.id.left);
            getText = (TextView) itemView.findViewById(R.id.get);
            itemImage = (ImageView) itemView.findViewById(R.id.item_img);
            playIcon = (ImageView) itemView.findViewById(R.id.play_img);
            itemTitle = (TextView) itemView.findViewById(R.id.item_textView);
            couponTextLayout = (RelativeLayout) itemView.findViewById(R.id.CouponText);
        }

    }

}
