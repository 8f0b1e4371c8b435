package unnamed;

// to be used if fragment navigates back to someother state than an actual back from the activity.
interface BackNavigable {
    /**
     * Called when the fragment should step back within itself, not leave the activity.
     */
    void goBack();
}
