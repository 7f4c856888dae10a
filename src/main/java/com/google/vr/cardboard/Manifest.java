package com.google.vr.cardboard;

/**
 * <p>Manifest.java stub holding the C2D_MESSAGE permission name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Must stay equal to the permission string in the other Manifest stubs.
     */
    public static final String C2D_MESSAGE = "com.landevia.android.player.cardboard.permission.C2D_MESSAGE";
  }
}
