package com.bridano.sdkandroid.core;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK knows of the app's user, sent with every campaign request.
 */
public abstract class BridaNoBase {

    public enum VCUserInfos { VC_USER_APP_ID }

    protected static final Map<VCUserInfos, String> userInfos = new HashMap<>();
}
