/*
 * Callback for a Facebook login: the GraphUser and access token on success, or the exception on
 * failure.
 */
package utils;

import com.facebook.model.GraphUser;

public interface FacebookLoginListener {

    void onSuccess(GraphUser user, String accessToken);

    void onError(Exception error);
}
