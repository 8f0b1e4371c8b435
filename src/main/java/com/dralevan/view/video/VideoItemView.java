/*
 * Shows one video item: the intent carries a theme object and a serializable video item, which
 * colour the toolbar, status bar and text and supply the title, description and video id. The
 * embedded player loads the video once its initialization callback fires. Its full-screen listener
 * switches orientation and hides or shows the action bar and system chrome. The player is paused
 * with the activity and released when the activity is destroyed.
 */
package com.dralevan.view.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenbetix.como.library.App;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import androidx.appcompat.app.ActionBar;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.YoutubeVideoList;
import unnamed.FullscreenHelper;
import unnamed.FullscreenListener;
import unnamed.InitListener;
import unnamed.ThemeColors;

public class VideoItemView extends BaseActivity {

	private YouTubePlayerView playerView;
	private TextView titleText;
	private String videoId;
	private ThemeColors themeObject;
	private Toolbar toolbar;
	private FullscreenHelper fullscreenHelper;
	private int videoPosition;
	private YoutubeVideoList.VideoItem videoObject;
	private static int instanceIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoPosition = getIntent().getIntExtra("Video Pos", 0);

		AppUtils.trackEvent("Oncreate", "Before ThemeObject");
		// Precondition: the intent must carry extras holding ThemeObject and VideoObject, since
		// the calls below dereference both without checks.
		themeObject = getIntent().getExtras().getParcelable("ThemeObject");
		AppUtils.trackEvent("Oncreate", "After ThemeObject");
		videoObject = (YoutubeVideoList.VideoItem) getIntent().getExtras()
				.getSerializable("VideoObject");
		AppUtils.trackEvent("Oncreate", "After VideoObject");

		fullscreenHelper = new FullscreenHelper(VideoItemView.this);

		setContentView(R.layout.fullscreen_demo);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tv = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		tv.setMaxLines(2);
		setSupportActionBar(toolbar);
		tv.setText(videoObject.getTitle());
		tv.setTextColor(themeObject.getColor("Header_Font"));
		tv.setTypeface(App.appTypeface);
		toolbar.setBackgroundColor(themeObject.getColor("Header"));

		ActionBar abHelper = this.getSupportActionBar();

		String com = AppUtils.getAppId((Context) VideoItemView.this);
		Drawable backIcon;
		// One app id gets a different back arrow drawable and every other app gets the default,
		// both scaled to 60 percent in each direction.
		switch (com) {
		case "com.zenbetix.sports.reformabit":
			backIcon = AppUtils.resourceToScaledDrawable(getResources(),
					R.drawable.stat_back, 0.6f, 0.6f);
			break;

		default:
			backIcon = AppUtils.resourceToScaledDrawable(getResources(),
					R.drawable.left, 0.6f, 0.6f);
			break;
		}

		abHelper.setHomeAsUpIndicator(backIcon);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);

		// The status bar colour can be set only from Lollipop on, and here it uses the header
		// colour darkened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = Color.parseColor(themeObject.getColorHex("Header"));
			getWindow().setStatusBarColor(AppUtils.darkenColor(color));
		}

		playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

		findViewById(R.id.TitleText);
		titleText = (TextView) findViewById(R.id.TitleText);

		videoId = videoObject.getVideoId();

		titleText.setTextColor(themeObject.getColor("Font_main"));
		// The body is the title, a blank line, a plus sign, the description and then trailing
		// blank lines.
		titleText.setText(videoObject.getTitle() + "\n\n" + "+" + videoObject.getDescription()
				+ "\n\n\n");

		playerView.initialize(new InitListener() {
			@Override
			public void onInitialized() {
				// The video id is loaded only after the player reports it is ready, starting at
				// zero seconds.
				playerView.loadVideo(videoId, 0.0F);
			}
		}, true);

		playerView.addFullScreenListener(new FullscreenListener() {
			@Override
			public void onEnterFullscreen() {
				// Entering full screen forces landscape and hides both the action bar and the
				// system chrome, and exit reverses each step with portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				getSupportActionBar().hide();

				fullscreenHelper.hideChrome();
			}

			@Override
			public void onExitFullscreen() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				getSupportActionBar().show();

				fullscreenHelper.showChrome();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (playerView != null)
			playerView.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is logged, only the home arrow acts by going back, and true is returned
		// for any item.
		AppUtils.trackEvent("item.getItemId()", item.getItemId() + "");
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (playerView != null) {
			playerView.pause();
		}
	}
}
