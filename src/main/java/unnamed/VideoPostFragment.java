/*
 * Shows one post with a video player above the message text, reusing the news_feed_item_v layout
 * with its fullscreen, more and shadow views hidden. Like the text post page, it takes the post
 * from bind or the saved Bundle and saves it under the same keys. The post's picture sits as a
 * thumbnail over the player until the video is prepared; then it is hidden and playback starts,
 * and onPause pauses it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbetix.como.library.App;

/**
 * Video post page of the sports app: plays the post's video above its text.
 */
public class VideoPostFragment extends ToolbarFragment {

    private CouponList.Coupon news;
    private View rootView;
    private TextView titleText;
    private ImageView thumbnailImage;
    private VideoView videoView;

    public void bind(CouponList.Coupon info) {
        news = info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_feed_item_v, container, false);
        thumbnailImage = (ImageView) rootView.findViewById(R.id.videoImage);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        titleText = (TextView) rootView.findViewById(R.id.TitleText);
        // GONE removes the fullscreen control and its space, while the next two stay INVISIBLE and
        // keep theirs.
        rootView.findViewById(R.id.fullscreen).setVisibility(View.GONE);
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
        titleText.setText(news.getMessage() + "\n\n\n");
        App.imageManager.load(news.getFullPicture()).into(thumbnailImage);

        MediaController mediaController = new MediaController(getActivity());
        // Anchoring to the video view places the play controls over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The listener is set before setVideoURI so it is in place when preparation starts;
        // playback then begins without a tap.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                thumbnailImage.setVisibility(View.GONE);
                mediaPlayer.start();
            }
        });
        // Uri.parse does not validate its input, so a malformed address only surfaces when the
        // player tries to open it.
        videoView.setVideoURI(Uri.parse(news.getVideoUrl()));
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", tabIndex);
        outState.putString("fragmentTitle", title);
        outState.putSerializable("mNews", news);
    }
}
