// Stand-in for the Facebook SDK's Graph request: the Graph service can't be had here, so "/me" and
// "/me/friends" are answered from the stand-in account, for an opened session only.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers only the two paths, from the session's account; the parameters and HTTP method are
 * ignored.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMyFriendsRequest(Session session, Callback callback) {
        return new Request(session, "/me/friends", null, HttpMethod.GET, callback);
    }

    public Response executeAndWait() {
        JSONObject account = Session.getAccount();
        if (session == null || !session.isOpened() || account == null) {
            return new Response(null, new FacebookRequestError("No opened session with an account"));
        }
        try {
            if ("/me".equals(graphPath)) {
                return new Response(new GraphObject(account), null);
            }
            if ("/me/friends".equals(graphPath)) {
                JSONArray friends = account.getJSONObject("friends").getJSONArray("data");
                return new Response(new GraphObject(new JSONObject().put("data", friends)), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(null, new FacebookRequestError("Unknown path " + graphPath));
    }

    public void executeAsync() {
        // Runs the request on the calling thread and posts only the callback, whereas the SDK runs
        // the request in the background.
        Response response = executeAndWait();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }
}
