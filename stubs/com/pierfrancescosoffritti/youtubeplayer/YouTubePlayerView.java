// Stand-in for android-youtube-player's YouTubePlayerView (not served; playback needs YouTube's service): records the video it was asked to load, no playback.
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.FullscreenListener;
import unnamed.InitListener;

public class YouTubePlayerView extends FrameLayout {
    private String videoId;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no player to load, so the listener is told at once. */
    public void initialize(InitListener listener, boolean handleNetworkEvents) {
        listener.onInitialized();
    }

    public void loadVideo(String videoId, float startSeconds) {
        // startSeconds is dropped, where the library would start from that time.
        this.videoId = videoId;
    }

    /** The id of the video last asked for (null before any). */
    public String getVideoId() {
        return videoId;
    }

    /** The stand-in never enters full screen. */
    public void addFullScreenListener(FullscreenListener listener) {
    }

    public void release() {
    }

    public void pause() {
    }

    public void play() {
    }
}
