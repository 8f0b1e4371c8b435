package unnamed;

import com.facebook.AccessToken;

/**
 * The app's name for Facebook's AccessToken. The AccessToken stand-in extends this class, so a token can be passed
 * wherever the code expects a LoginSession.
 */
public abstract class LoginSession {
    /**
     * Three names for the same lookup; each gives null when no user is signed in.
     */
    public static LoginSession getCurrent() {
        return AccessToken.getCurrentAccessToken();
    }

    public static LoginSession current() {
        return AccessToken.getCurrentAccessToken();
    }

    public static LoginSession getInstance() {
        return AccessToken.getCurrentAccessToken();
    }

    public abstract String getUserId();

    public abstract String getToken();

    public abstract boolean isExpired();

    public String userId() {
        return getUserId();
    }

    public String getLoginId() {
        return getUserId();
    }

    public String token() {
        return getToken();
    }

    public String getAccessToken() {
        return getToken();
    }

    /** The signed-in user's profile picture address (Profile's picture Uri), or null. */
    public String getProfileImgPath() {
        // Asks for a 100 x 100 picture; null when no profile is loaded.
        com.facebook.Profile profile = com.facebook.Profile.getCurrentProfile();
        return profile == null || profile.getProfilePictureUri(100, 100) == null ? null : profile.getProfilePictureUri(100, 100).toString();
    }
}
