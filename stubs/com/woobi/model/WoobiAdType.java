// Stand-in for the Woobi SDK's WoobiAdType.
package com.woobi.model;

public enum WoobiAdType {
    VIDEO
}
