package com.appboy.ui;

/**
 * <p>Manifest.java stub holding the C2D_MESSAGE permission name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Same permission name as the other two Manifest stubs, so keep them identical.
     */
    public static final String C2D_MESSAGE = "com.landevia.android.player.cardboard.permission.C2D_MESSAGE";
  }
}
