// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * A tap signs in the local account named by the system properties fb.user.id, fb.user.name and fb.user.email:
 * it sets the current AccessToken (telling the trackers) and Profile and calls the registered callback's onSuccess.
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The SDK starts its login activity from this fragment; the local sign-in needs none. */
    public void setFragment(Fragment fragment) {
    }

    /** The local account grants whatever is asked. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager is ignored; the SDK delivers the result through it from onActivityResult.
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        String id = System.getProperty("fb.user.id", "10001");
        Profile.setCurrentProfile(new Profile(id, System.getProperty("fb.user.name", "Test Member"),
                System.getProperty("fb.user.email", "member@example.com")));
        AccessToken accessToken = new AccessToken("local-token-" + id, id);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
        return super.performClick();
    }
}
