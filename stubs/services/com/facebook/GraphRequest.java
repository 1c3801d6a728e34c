// Stand-in for the Facebook SDK's com.facebook.GraphRequest (only the members the game calls). The
// friends request answers on the main thread, as the real one does, with the JSON objects in
// friends ({"id", "name", "picture": {"data": {"url"}}} as the Graph API gives them): none unless
// a test puts some there.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

public class GraphRequest {
    public static JSONArray friends = new JSONArray();
    private final GraphJSONArrayCallback callback;

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(friends, new GraphResponse()));
    }
}
