// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

/** A sign-in token. It extends the app's LoginSession, the code's own name for the token, so either name can be passed. */
public final class AccessToken extends unnamed.LoginSession {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets the current token and tells the started AccessTokenTrackers when it changed. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
        }
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /** A local token does not expire. */
    @Override
    public boolean isExpired() {
        return false;
    }
}
