/*
 * Declares the app's C2D_MESSAGE permission name as a string constant for references in code.
 */
package com.mibezo.mobile_application;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.mibezo.mobile_application.permission.C2D_MESSAGE";
  }
}
