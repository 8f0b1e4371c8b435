/*
 * Shows one news post with its text, an optional picture and an optional "more" button that opens
 * a web page, plus a toolbar action that shares the post as plain text. The post and a navigation
 * listener come in through bind, or are restored from saved state, and they must be set before
 * onActivityCreated, which reads them. onCreate opens the preferences used to pick a language, and
 * onCreateView inflates the layout and hides the text and button. onActivityCreated then reads
 * theme and localization from App globals, fills the views and starts the picture load.
 * onSaveInstanceState writes the tab index, title and post under the same keys onActivityCreated
 * reads back.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;

import info.hoang8f.widget.FButton;

public class NewsFeedItemFragment extends ToolbarFragment{

    /**
     * These four fields are copied from App globals at the start of each onActivityCreated.
     */
    private ThemeColors themeColors;
    private NestedSettings localizer;
    private String appId;
    private String baseUrl;

    private TextView titleText;
    private View rootView;
    private View buttonShadow;
    /**
     * The post being shown, set by bind or restored from saved state under "mNews".
     */
    private CouponList.Coupon news;
    private SharedPreferences preferences;
    /**
     * Set by bind, then replaced with the host activity each time the more button is clicked.
     */
    private NavigationListener actionListener;
    private FButton moreButton;
    private ImageView feedImage;
    private String tag = "NewsFeedItemView";

    /**
     * Builds the share text as message, then an app-name line, then the link when present. A
     * message of 2000 or more characters is cut to its first 2000 and followed by "...". For
     * example, 2500 characters become 2000 plus "..." plus the app-name line.
     */
    private void shareNews() {
        // Built even when the link is null, but appended only in the non-null branches below.
        final String link = "\n\n\n" + news.getLink();
        final String appname = "\n<< "+ getActivity().getResources().getString(R.string.app_name) + " >>";
        String sendtext;

        if (news.getMessage().length() >= 2000){
            if(news.getLink() == null)
                sendtext = news.getMessage().substring(0,2000) + "..." + appname;
            else
                sendtext = news.getMessage().substring(0,2000) + "..." + appname + link;
        }
        else{
            if(news.getLink() == null)
                sendtext = news.getMessage() + appname;
            else
                sendtext = news.getMessage() + appname + link;
        }


        // Sends a plain ACTION_SEND intent straight from the activity, so the platform picks or
        // asks for a target app.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendtext);
        sendIntent.setType("text/plain");
        getActivity().startActivity(sendIntent);
    }

    /**
     * Puts the one-icon menu on the toolbar and gives its talk item the share drawable, scaled to
     * 60% on both axes.
     */
    private void setupToolbar(final View rootView, String title) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);
        MenuItem MenuTag = toolbar.getMenu().findItem(R.id.talk);

        Drawable Tag = AppUtils.resourceToScaledDrawable(getActivity().getResources(), R.drawable.share, 0.6F, 0.6F);
        MenuTag.setIcon(Tag);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int i = menuItem.getItemId();
                if (i == R.id.talk) {
                    shareNews();
                }

                // Reports every menu click as handled, not just the share item.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout
        rootView = inflater.inflate(R.layout.news_feed_item, container, false);
        rootView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));

        feedImage = (ImageView) rootView.findViewById(R.id.feedImage);
        titleText = (TextView) rootView.findViewById(R.id.TitleText);
        // Makes links inside the message text tappable.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setVisibility(View.GONE);

        buttonShadow = rootView.findViewById(R.id.buttonShadow);
        moreButton = (FButton) rootView.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.INVISIBLE);
        buttonShadow.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file named by R.string.KEY is read later to pick the language for the
        // button label.
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    /**
     * Call before the fragment is displayed. After recreation, saved state supplies the post
     * instead.
     */
    public void bind(CouponList.Coupon info, NavigationListener navigationListener) {
        news = info;
        actionListener = navigationListener;
    }

    @Override
    public void setTabIndex(int i) {
        this.tabIndex = i;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // After recreation, these restored values replace anything set by bind.
        if(savedInstance != null) {
            tabIndex =  savedInstance.getInt("mPos");
            title = savedInstance.getString("fragmentTitle");
            news = (CouponList.Coupon) savedInstance.getSerializable("mNews");
        }

        baseUrl = App.serverHost;
        appId = App.appVersionName;
        themeColors = App.themeConfig;
        localizer = App.sessionStore;

        applyTheme(rootView, themeColors, title);
        setupToolbar(rootView, title);

        titleText.setTypeface(App.appTypeface);
        titleText.setTextColor(themeColors.getColor("Font_main"));
        titleText.setText(news.getMessage() + "\n\n\n");
        // The button and its shadow appear only when the post has a button URL; otherwise they
        // stay invisible.
        if(news.getButtonUrl() != null) {
            buttonShadow.setBackgroundColor(themeColors.getColor("Location_Bg"));
            moreButton.setText(localizer.getValue(AppUtils.getLanguage(preferences), "@news_btn_more"));
            moreButton.setTextColor(themeColors.getColor("Button_Pri_Font"));
            moreButton.setButtonColor(themeColors.getColor("Button_Pri"));
            moreButton.setShadowColor(themeColors.getColor("Button_Sdw"));
            moreButton.setShadowEnabled(true);
            moreButton.setShadowHeight(4);
            moreButton.setCornerRadius(12);
            moreButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // Casts the host activity to NavigationListener at click time, so the host
                    // activity must implement it.
                    actionListener = (NavigationListener) getActivity();

                    if(actionListener != null) {
                        WebViewFragment fragment = WebViewFragment.newInstance(news.getButtonUrl(), themeColors.getColor("Header_Font"), themeColors.getColor("Header"));
                        actionListener.onNavigate(true, fragment, 0);
                    }
                }
            });
            moreButton.setVisibility(View.VISIBLE);
            buttonShadow.setVisibility(View.VISIBLE);
        }

        // The loading drawable shows during the load and also on failure. The text appears only
        // when the picture loads and stays hidden if it fails.
        App.imageManager.load(news.getFullPicture())
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(feedImage, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        titleText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        titleText.setVisibility(View.GONE);
                    }
                });
        // a post without a picture gets no load result, so its text is shown now
        if (news.getFullPicture() == null) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the fragment's state here
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
        outState.putSerializable("mNews", news);
    }
}
