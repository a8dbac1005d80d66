/*
 * Declares the app's custom permission name strings as constants for use in code.
 */
package com.jalrolix.mca;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalrolix.mca.permission.C2D_MESSAGE";
    public static final String DetailContactActivity="com.jalrolix.mca.DetailContactActivity";
  }
}
