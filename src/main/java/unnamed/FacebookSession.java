package unnamed;

import android.net.Uri;

import com.facebook.Profile;

/** The app's name for Facebook's Profile (final, so wrapped). */
public class FacebookSession {
    private final Profile profile;

    private FacebookSession(Profile profile) {
        this.profile = profile;
    }

    public static FacebookSession getCurrent() {
        Profile profile = Profile.getCurrentProfile();
        return profile == null ? null : new FacebookSession(profile);
    }

    public String getId() {
        return profile.getId();
    }

    public String getName() {
        return profile.getName();
    }

    public Uri getProfilePicture(int width, int height) {
        return profile.getProfilePictureUri(width, height);
    }

    public Uri getImageUrl(int width, int height) {
        return profile.getProfilePictureUri(width, height);
    }
}
