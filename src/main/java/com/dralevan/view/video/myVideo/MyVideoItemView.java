/*
 * Plays one video whose id, app id, expiry date, title and description come as string extras,
 * themed from a parcelable theme object. Below the player, a two-page pager holds a text page with
 * the description and a talk page built from the video and app ids. Two buttons jump to either
 * page. Full-screen changes toggle orientation, the action bar and the system chrome, and the
 * player is released on destroy. When the activity is recreated from saved state it backs out at
 * once.
 */
package com.dralevan.view.video.myVideo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zenbetix.como.library.App;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import info.hoang8f.widget.FButton;

import androidx.appcompat.app.ActionBar;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.FullscreenHelper;
import unnamed.FullscreenListener;
import unnamed.InitListener;
import unnamed.VideoTalkFragment;
import unnamed.TextFragment;
import unnamed.ThemeColors;
import unnamed.ThrottledClickListener;

public class MyVideoItemView extends BaseActivity {

	private YouTubePlayerView playerView;
	private TextView titleText;
	private TextView expDateText;
	private String videoId;
	private String expiryDate;
	private ThemeColors themeObject;
	private Toolbar toolbar;
	private FullscreenHelper fullscreenHelper;
	private String title;
	private String description;
	private String thumbnails;
	private ViewPager viewPager;
	private FButton rightColorButton;
	private FButton leftColorButton;
	private FButton leftPageButton;
	private FButton rightPageButton;
	private String appId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the system is recreating this activity, and it presses back at
		// once instead of restoring the screen.
		if(savedInstanceState != null){
			onBackPressed();
		}
		// The window pans instead of resizing when the soft keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Each string extra may be absent and then is null, in which case the expiry label shows
		// the text null.
		videoId = getIntent().getStringExtra("VideoId");
		appId = getIntent().getStringExtra("appId");
		expiryDate = getIntent().getStringExtra("VideoExpiryDate");
		thumbnails = getIntent().getStringExtra("VideoThumbnails");
		title = getIntent().getStringExtra("VideoTitle");
		description = getIntent().getStringExtra("VideoDescription");

		// Unlike the strings, the theme is required: getExtras() must be non-null and hold
		// ThemeObject for the colour calls below.
		themeObject = getIntent().getExtras().getParcelable("ThemeObject");

		fullscreenHelper = new FullscreenHelper(MyVideoItemView.this);

		setContentView(R.layout.fullscreen_demo_reformabit);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tv = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		tv.setMaxLines(2);
		setSupportActionBar(toolbar);
		tv.setText(title);
		tv.setTextColor(themeObject.getColor("Header_Font"));
		tv.setTypeface(App.appTypeface);
		toolbar.setBackgroundColor(themeObject.getColor("Header"));

		ActionBar abHelper = this.getSupportActionBar();

		String com = AppUtils.getAppId((Context) MyVideoItemView.this);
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

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = Color.parseColor(themeObject.getColorHex("Header"));
			getWindow().setStatusBarColor(AppUtils.darkenColor(color));
		}

		playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
		titleText = (TextView) findViewById(R.id.TitleText);
		expDateText = (TextView) findViewById(R.id.expDate);

		// Both buttons get a fixed colour and shadow from resources, not from the theme.
		leftColorButton = (FButton) findViewById(R.id.leftButton);
		leftColorButton
				.setButtonColor(ColorUtils.getColor(MyVideoItemView.this, R.color.fbutton_color_reformabit));
		leftColorButton.setShadowColor(ColorUtils.getColor(MyVideoItemView.this,
				R.color.fbutton_shadowcolor_reformabit));
		rightColorButton = (FButton) findViewById(R.id.rightButton);
		rightColorButton
				.setButtonColor(ColorUtils.getColor(MyVideoItemView.this, R.color.fbutton_color_reformabit));
		rightColorButton.setShadowColor(ColorUtils.getColor(MyVideoItemView.this,
				R.color.fbutton_shadowcolor_reformabit));

		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With two pages and a limit of one, the page not shown is kept alongside the shown one.
		this.viewPager.setOffscreenPageLimit(1);
		VideoPagerAdapter adapter = new VideoPagerAdapter(
				getSupportFragmentManager());
		this.viewPager.setAdapter(adapter);

		titleText.setTextColor(themeObject.getColor("Font_main"));
		titleText.setText(title);

		expDateText.setTextColor(themeObject.getColor("Font_main"));
		// Shown as a fixed label followed by the raw date string.
		expDateText.setText("到期日: " + expiryDate);
		playerView.initialize(new InitListener() {
			@Override
			public void onInitialized() {
				playerView.loadVideo(videoId, 0.0F);
			}
		}, true);

		playerView.addFullScreenListener(new FullscreenListener() {
			@Override
			public void onEnterFullscreen() {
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

		// This is the same view as leftColorButton, found again by the same id, and a tap scrolls
		// to the description page with animation.
		leftPageButton = (FButton) findViewById(R.id.leftButton);
		leftPageButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				viewPager.setCurrentItem(0, true);
			}

		});

		// This is the same view as rightColorButton, and a tap scrolls to page 1, the talk page.
		rightPageButton = (FButton) findViewById(R.id.rightButton);
		rightPageButton.setOnClickListener(new ThrottledClickListener() {

			@Override
			public void onThrottledClick(View v) {
				viewPager.setCurrentItem(1, true);
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	/**
	 * Supplies the pager's two pages, and since getCount is fixed at 2, the pager asks getItem
	 * only for positions 0 and 1 and never reaches the null default.
	 */
	class VideoPagerAdapter extends FragmentPagerAdapter {

		private int pageCount = 2;

		public VideoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return TextFragment.newInstance(description, "");
			case 1:
                // A new talk fragment gets the video id and app id through setChatIds before it
                // goes to the pager.
                VideoTalkFragment talkFragment2 = new VideoTalkFragment();
                talkFragment2.setChatIds(videoId, appId);
                return talkFragment2;
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Adds a marker entry before the superclass saves its own state, while onCreate tests the
		// bundle only for null.
		savedInstanceState.putString("saved", "saved");
		super.onSaveInstanceState(savedInstanceState);
	}
}
