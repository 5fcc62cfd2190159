// Stand-in for the Facebook SDK 3.x's Response: only whether a Graph request failed.
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
