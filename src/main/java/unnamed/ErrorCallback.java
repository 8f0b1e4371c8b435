/*
 * Callback that showErrorDialog runs when the user confirms the preview ("P") status.
 */
package unnamed;

public interface ErrorCallback {
    public void changeSplashScreen();
}
