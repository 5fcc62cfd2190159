// Stand-in for the Facebook SDK 3.x's Request: the "me" request answers the user a test signed in
// (Session.setSignedInUser), otherwise an error; the answer is posted on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers from the user a test signed in, with no network call; the SDK asks the Graph API.
     */
    public void executeAsync() {
        final GraphUser user = session != null && session.isOpened() ? Session.signedInUser : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response(user == null ? new FacebookException("Facebook no disponible") : null));
            }
        });
    }
}
