/*
 * Plays, one after another, a list of video URIs taken from the intent under
 * VideoIntentHelper.EXTRA_VIDEO_URIS, in a VideoView with platform media controls. The field
 * current holds the index of the loaded URI. The prepared listener starts playback each time a URI
 * finishes preparing, and the completion listener advances to the next URI. Pausing the activity
 * pauses the video.
 */
package com.dralevan.view.news;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

import unnamed.R;
import unnamed.VideoIntentHelper;

/**
 * Full-screen player of the videos handed in by VideoIntentHelper, played in turn with the platform video view.
 */
public class PlayerActivity extends Activity {

    private VideoView videoView;
    private ArrayList<String> uris;
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full);
        // The list must be present and non-empty, because uris.get(0) at the end of onCreate
        // throws otherwise.
        uris = getIntent().getStringArrayListExtra(VideoIntentHelper.EXTRA_VIDEO_URIS);

        videoView = (VideoView) findViewById(R.id.VideoViewfull);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here rather than right after setVideoURI, so each video starts
                // only once it has prepared.
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With 3 URIs, finishing index 2 fails the test 2 + 1 < 3, so the last video stays
                // finished instead of looping.
                if (current + 1 < uris.size()) {
                    current++;
                    videoView.setVideoURI(Uri.parse(uris.get(current)));
                }
            }
        });
        videoView.setVideoURI(Uri.parse(uris.get(current)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
