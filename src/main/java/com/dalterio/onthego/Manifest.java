/*
 * Holds one permission name as a constant under Manifest.permission.
 */
package com.dalterio.onthego;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.rideonthego.otto.rider.permission.C2D_MESSAGE";
  }
}
