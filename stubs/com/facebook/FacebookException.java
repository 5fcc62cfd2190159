// Stand-in for the Facebook SDK 3.x's FacebookException: the error its sign-in and dialogs hand back.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
