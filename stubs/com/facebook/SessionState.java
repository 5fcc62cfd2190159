// Stand-in for the Facebook SDK 3.x's SessionState: the states a sign-in attempt can end in here.
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
