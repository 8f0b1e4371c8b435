package unnamed;

/** YouTube player full-screen listener (used with the YouTubePlayerView stand-in). */
public interface FullscreenListener {
    /**
     * Called on entering full screen; onExitFullscreen reports the way back.
     */
    void onEnterFullscreen();

    void onExitFullscreen();
}
