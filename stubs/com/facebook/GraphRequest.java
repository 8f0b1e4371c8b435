// Stand-in for the Facebook Android SDK (sign-in service; the served SDK is built on the old support library): signs in a local account.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** The /me request, answered from the current Profile without network. */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the requested fields (id, name and e-mail; id and name when none are given). */
    public GraphResponse executeAndWait() {
        Profile profile = Profile.getCurrentProfile();
        JSONObject object = null;
        if (accessToken != null && profile != null) {
            object = new JSONObject();
            try {
                // Other fields are dropped; the Graph API would return them.
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (field.equals("id")) {
                        object.put("id", profile.getId());
                    } else if (field.equals("name")) {
                        object.put("name", profile.getName());
                    } else if (field.equals("email")) {
                        object.put("email", profile.email);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        GraphResponse response = new GraphResponse();
        callback.onCompleted(object, response);
        return response;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
