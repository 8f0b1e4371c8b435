package unnamed;

import com.facebook.login.LoginManager;

/** The app's name for Facebook's LoginManager. */
public class FacebookSession2 {
    public static LoginManager getInstance() {
        return LoginManager.getInstance();
    }
}
