package unnamed;

/** YouTube player initialisation listener (used with the YouTubePlayerView stand-in). */
public interface InitListener {
    /**
     * Called when player initialisation has completed.
     */
    void onInitialized();
}
