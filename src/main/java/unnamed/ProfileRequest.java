package unnamed;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/** The app's name for Facebook's /me GraphRequest; start() runs it and waits (callers are background tasks). */
public class ProfileRequest {
    private final GraphRequest request;

    private ProfileRequest(GraphRequest request) {
        this.request = request;
    }

    public static ProfileRequest newRequest(LoginSession session, final ProfileCallback callback) {
        return new ProfileRequest(GraphRequest.newMeRequest((AccessToken) session, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                callback.onCompleted(object, new ProfileResponse(response));
            }
        }));
    }

    public void setParameters(Bundle parameters) {
        request.setParameters(parameters);
    }

    public void start() {
        request.executeAndWait();
    }

    public interface ProfileCallback {
        void onCompleted(JSONObject object, ProfileResponse response);
    }
}
