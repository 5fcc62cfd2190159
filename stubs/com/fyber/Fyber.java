// Stand-in for the Fyber SDK's start-up (Fyber.with(...).start()): accepts and logs it; there are no ads here.
package com.fyber;

import android.app.Activity;

import com.galvedex.LogBZ;

public class Fyber {

    private final String appId;
    private String userId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        LogBZ.d("Fyber start " + appId + " user " + userId);
    }
}
