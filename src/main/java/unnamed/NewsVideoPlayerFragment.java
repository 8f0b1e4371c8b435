/*
 * Shows a news post whose video plays inline in a VideoView once the thumbnail load has finished,
 * along with the text and an optional "more" button. A fullscreen button opens a separate activity
 * for result, passing the current position, an orientation mode and the URL. onActivityResult
 * resumes inline playback at the position that activity returns. The post comes from bind or saved
 * state and must be present before onActivityCreated. A loading dialog shown there is closed when
 * the thumbnail load fails or when the video is prepared. The same setup runs whether the
 * thumbnail loads or not.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;
import com.dralevan.view.video.FullScreen;

import info.hoang8f.widget.FButton;

public class NewsVideoPlayerFragment extends ToolbarFragment {

    private ThemeColors themeColors;
    private NestedSettings localizer;
    private String appId;
    private String baseUrl;

    private TextView titleText;
    private View rootView;
    private VideoView videoView;
    private FButton moreButton;
    private View buttonShadow;
    /**
     * The post being shown, from bind or from saved state under "mNews".
     */
    private CouponList.Coupon news;
    private RelativeLayout videoFrame;
    private MediaController mediaController;
    private SharedPreferences preferences;
    private NavigationListener actionListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private LoadingDialog2 progressDialog;
    private ImageView thumbnailImage;
    private ImageView fullscreenButton;
    /**
     * Tags the fullscreen request so that onActivityResult handles only results coming back from
     * it.
     */
    private int requestCode = 5000;

    private void shareNews() {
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


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendtext);
        sendIntent.setType("text/plain");
        getActivity().startActivity(sendIntent);
    }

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

                return true;
            }
        });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Closes a loading dialog that is still showing when the view is torn down before the
        // video is prepared.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Text starts GONE and the button and shadow INVISIBLE until the thumbnail callback fills
        // them in.
        super.onCreate(savedInstanceState);
        // Inflate the layout
        rootView = inflater.inflate(R.layout.news_feed_item_v, container, false);
        rootView.setBackgroundColor(ColorUtils.getColor(getActivity(), R.color.white));

        thumbnailImage = (ImageView) rootView.findViewById(R.id.videoImage);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.fullscreen);
        videoFrame = (RelativeLayout) rootView.findViewById(R.id.video_frame_layout);
        titleText = (TextView) rootView.findViewById(R.id.TitleText);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setVisibility(View.GONE);

        buttonShadow = rootView.findViewById(R.id.buttonShadow);
        moreButton = (FButton) rootView.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.INVISIBLE);
        buttonShadow.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result for the fullscreen request that carries "currenttime" in
        // milliseconds. A position of 0 leaves the player as it is; otherwise playback starts and
        // jumps to that position.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            if (data.hasExtra("currenttime")) {
                int pos = data.getExtras().getInt("currenttime", 0);
                if (pos > 0) {
                    if (videoView != null) {
                        videoView.start();
                        videoView.seekTo(pos);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preferences file supplies the language used to look up the button label.
        preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
        // Attached to the VideoView in the thumbnail callback. When the video is prepared it
        // starts playback, closes the dialog if it is still showing and shows the text.
        onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                titleText.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Call before display; saved state replaces these values on recreation.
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

        // Restored values override those from bind after recreation.
        if(savedInstance != null) {
            tabIndex =  savedInstance.getInt("mPos");
            title = savedInstance.getString("fragmentTitle");
            news = (CouponList.Coupon) savedInstance.getSerializable("mNews");
        }
        appId = App.appVersionName;
        baseUrl = App.serverHost;
        themeColors = App.themeConfig;
        localizer = App.sessionStore;

        applyTheme(rootView, themeColors, title);
        setupToolbar(rootView, title);

        // A cancelable dialog that stays up until the video is prepared, or until the thumbnail
        // fails to load.
        progressDialog = new LoadingDialog2(getActivity(), 5).setMessage("Loading");
        progressDialog.setCancelable(true);
        progressDialog.show();

        App.imageManager.load(news.getFullPicture()).into(thumbnailImage, new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                // Size the video area like the loaded thumbnail
                videoFrame.setLayoutParams(thumbnailImage.getLayoutParams());
                videoView.setLayoutParams(thumbnailImage.getLayoutParams());
                // The playback controls are anchored to the frame that holds the video.
                mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(videoFrame);
                Uri video = Uri.parse(news.getVideoUrl());
                videoView.setMediaController(mediaController);
                videoView.setOnPreparedListener(onPreparedListener);
                // Setting the URI starts preparation, and onPreparedListener fires once it is
                // ready, which starts playback automatically.
                videoView.setVideoURI(video);

                android.graphics.Bitmap fullscreenPic =
                        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.fullscreen);
                // The fullscreen icon is tinted to the Header_Font theme color and raised above
                // the video area.
                fullscreenButton.setImageBitmap(AppUtils.tintBitmap(fullscreenPic, Color.parseColor(themeColors.getColorHex("Header_Font"))));
                fullscreenButton.bringToFront();
                fullscreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Landscape is chosen when the thumbnail is measured wider than tall,
                        // otherwise portrait, including for a square. For example, 1080 by 608
                        // gives landscape.
                        String mode = "portrait";
                        if (thumbnailImage.getMeasuredWidth() > thumbnailImage.getMeasuredHeight()) {
                            mode = "landscape";
                        }
                        Intent intent = new Intent(getActivity(), FullScreen.class);
                        // Passes the current position in milliseconds, so the fullscreen view can
                        // continue from there.
                        intent.putExtra("currenttime", videoView.getCurrentPosition());
                        intent.putExtra("mode", mode);
                        intent.putExtra("Url", news.getVideoUrl());
                        AppUtils.trackEvent("NewsObject.getvideo_url(mPos)", news.getVideoUrl());
                        // The result comes back to onActivityResult tagged with requestCode,
                        // carrying the position to resume from.
                        startActivityForResult(intent, requestCode);
                    }
                });
                populateViews();
            }

            // Used only from onSuccess, which onError also calls, so the text and button appear
            // after either outcome.
            private void populateViews(){
                titleText.setTypeface(App.appTypeface);
                titleText.setTextColor(themeColors.getColor("Font_main"));
                titleText.setText(news.getMessage() + "\n\n\n");
                // A null button URL leaves the more button and its shadow invisible.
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
                            // The host activity is cast to NavigationListener at click time, so it
                            // must implement that interface.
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
            }

            @Override
            public void onError(Exception ignored) {
                // no thumbnail: the video plays all the same
                progressDialog.dismiss();
                titleText.setVisibility(View.VISIBLE);
                // Runs the full success setup anyway, so the video, the fullscreen button and the
                // text are wired even without a thumbnail. The dialog is already closed, so the
                // prepared listener skips its dismiss.
                onSuccess();
            }
        });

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
