package unnamed;

import com.facebook.GraphResponse;

/** The app's name for Facebook's GraphResponse (wrapped). */
public class ProfileResponse {
    private final GraphResponse response;

    ProfileResponse(GraphResponse response) {
        this.response = response;
    }
}
