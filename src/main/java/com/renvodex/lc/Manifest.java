/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.renvodex.lc;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renvodex.lc.permission.JPUSH_MESSAGE";
  }
}
