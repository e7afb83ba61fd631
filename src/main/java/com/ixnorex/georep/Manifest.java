/*
 * Declares the string name of the app's custom permission for receiving maps.
 */
package com.ixnorex.georep;

public final class Manifest {

  /**
   * Permissions
   */
  public static final class permission {
    public static final String MAPS_RECEIVE="com.ixnorex.georep.flashoneview.permission.MAPS_RECEIVE";
  }
}
