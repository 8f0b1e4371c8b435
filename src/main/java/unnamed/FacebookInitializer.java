package unnamed;

import android.content.Context;

import com.facebook.FacebookSdk;

/** The app's names for FacebookSdk.sdkInitialize and FacebookSdk.getApplicationContext. */
public class FacebookInitializer {
    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    public static Context getContext() {
        return FacebookSdk.getApplicationContext();
    }
}
