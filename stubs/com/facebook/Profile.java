// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

import android.net.Uri;

/** The signed-in user's profile. The e-mail is kept for the /me GraphRequest. */
public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** A local account has no picture. */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
