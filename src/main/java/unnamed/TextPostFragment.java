/*
 * Shows one post as its message text above its picture, reusing the news_feed_item layout with its
 * more button and shadow hidden. The post comes from bind or, after recreation, from the saved
 * Bundle, and onSaveInstanceState stores it with the tab index and title under the same keys that
 * onActivityCreated reads.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;

/**
 * Text post page of the sports app: the post's text and picture.
 */
public class TextPostFragment extends ToolbarFragment {

    private CouponList.Coupon news;
    private View rootView;
    private TextView titleText;
    private ImageView feedImage;

    /**
     * Must be called before onActivityCreated when there is no saved state, since that method
     * reads the post's fields.
     */
    public void bind(CouponList.Coupon info) {
        news = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_feed_item, container, false);
        feedImage = (ImageView) rootView.findViewById(R.id.feedImage);
        titleText = (TextView) rootView.findViewById(R.id.TitleText);
        // INVISIBLE keeps the space these views take in the layout, unlike GONE.
        rootView.findViewById(R.id.moreButton).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.buttonShadow).setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        if (savedInstance != null) {
            tabIndex = savedInstance.getInt("mPos");
            title = savedInstance.getString("fragmentTitle");
            news = (CouponList.Coupon) savedInstance.getSerializable("mNews");
        }
        ThemeColors themeColors = App.themeConfig;
        applyTheme(rootView, themeColors, title);

        titleText.setTypeface(App.appTypeface);
        titleText.setTextColor(themeColors.getColor("Font_main"));
        // Three line breaks after the message leave blank lines below the text.
        titleText.setText(news.getMessage() + "\n\n\n");
        App.imageManager.load(news.getFullPicture())
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(feedImage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
        outState.putSerializable("mNews", news);
    }
}
