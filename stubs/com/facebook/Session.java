// Stand-in for the Facebook SDK 3.x's Session (sign-in). Nobody can sign in to Facebook here: opening a
// session ends in CLOSED_LOGIN_FAILED, unless a test has called setSignedInUser to give it a user.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;
import com.galvedex.LogBZ;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State is shared through static fields: setSignedInUser sets the user and token and clears
 * activeSession, and openActiveSession reads them. isOpened is an identity test against
 * activeSession, so a later open or setSignedInUser call makes earlier sessions report closed.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    static GraphUser signedInUser;
    private static String signedInToken;

    private final String accessToken;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    /** For tests only: the user a sign-in gives (id null: nobody can sign in). */
    public static void setSignedInUser(final String id, final String name, String email, String accessToken) {
        activeSession = null;
        if (id == null) {
            signedInUser = null;
            signedInToken = null;
            return;
        }
        final Map<String, Object> datos = new HashMap<>();
        datos.put("id", id);
        datos.put("name", name);
        datos.put("email", email);
        signedInUser = new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public Map<String, Object> asMap() {
                return datos;
            }
        };
        signedInToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, final StatusCallback callback) {
        LogBZ.d("Facebook openActiveSession " + permissions);
        final Session session = new Session(signedInToken);
        activeSession = signedInUser == null ? null : session;
        // The activity and allowLoginUI are ignored, and the callback always runs later on the
        // main looper, never within this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.isOpened()) {
                    callback.call(session, SessionState.OPENED, null);
                } else {
                    callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook no disponible"));
                }
            }
        });
        return activeSession;
    }

    public boolean isOpened() {
        return this == activeSession;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
