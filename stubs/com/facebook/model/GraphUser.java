// Stand-in for the Facebook SDK 3.x's GraphUser: the signed-in user's profile ("email" is in asMap()).
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

    String getId();

    String getName();

    Map<String, Object> asMap();
}
