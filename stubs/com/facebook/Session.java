// Stand-in for the Facebook SDK's session: Facebook's login can't be had here, so a session opens with the
// token it holds, or with a token issued for the stand-in account that only a test sets; else login fails.
// Each change of state reaches the callbacks later, on the main looper: CircusFacebook makes a session
// active only after it asked it to open.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds one static active session and one static account; each session keeps its own callbacks,
 * state and token. Each state change is posted with a copy of the callbacks taken at that moment,
 * so a callback added later misses it.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {}

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static final String TOKEN_KEY = "com.facebook.Session.accessToken";
    private static Session activeSession;
    private static JSONObject account;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {}

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The signed-in player's profile: id, name, picture.data.url and friends.data[]; null for none. */
    public static void setAccount(JSONObject profile) {
        account = profile;
    }

    static JSONObject getAccount() {
        return account;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) bundle.putString(TOKEN_KEY, session.accessToken);
    }

    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        String token = bundle.getString(TOKEN_KEY);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.CREATED_TOKEN_LOADED;
        session.addCallback(callback);
        return session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        // A random token, with no login screen and no permission check.
        if (accessToken == null && account != null) {
            accessToken = UUID.randomUUID().toString();
        }
        if (accessToken != null) {
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in failed: no account"));
        }
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false in this stub, while the SDK returns true when the result belongs to its own
        // login.
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> targets = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback callback : targets) {
                callback.call(this, newState, exception);
            }
        });
    }
}
