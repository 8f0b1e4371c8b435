/*
 * Plays a video from a URL passed in the launch intent, full screen, in the orientation the intent
 * asks for, and resumes at a given position. A blocking loading dialog shows until the player is
 * prepared. Playback then starts and seeks to the start position. On finish the current playback
 * position goes back to the caller as a result extra, so the caller can continue from there.
 */
package com.dralevan.view.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import unnamed.R;

public class FullScreen extends Activity {

	private VideoView videoView = null;

	private ProgressDialog progressDialog;

	private int currentPosition = 0;

	private String url = "";
	private String mode;

	@Override
	public void finish() {
		Intent data = new Intent();
		// Reports the position in milliseconds under currenttime, the same key read at launch, so
		// a round trip keeps the place.
		data.putExtra("currenttime", videoView.getCurrentPosition());
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		progressDialog.dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentPosition = extras.getInt("currenttime", 0);
			url = extras.getString("Url");
			mode = extras.getString("mode");
		}
		// Any mode other than the exact string landscape, including a missing one, gives portrait.
		if ("landscape".equals(mode))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.full);

		progressDialog = ProgressDialog.show(FullScreen.this, "", "Loading...",
				true);
		progressDialog.setCancelable(true);

		videoView = (VideoView) findViewById(R.id.VideoViewfull);

		MediaController mediaController = new MediaController(FullScreen.this);

		mediaController.setAnchorView(videoView);
		Uri video = Uri.parse(url);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);

		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						progressDialog.dismiss();
						videoView.start();
						videoView.seekTo(currentPosition);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null)
			videoView.pause();
	}

}
