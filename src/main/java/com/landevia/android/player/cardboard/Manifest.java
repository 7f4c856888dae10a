package com.landevia.android.player.cardboard;

/**
 * <p>Manifest.java stub holding the C2D_MESSAGE permission name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Shared permission name, repeated unchanged in the com.appboy and com.google stubs.
     */
    public static final String C2D_MESSAGE = "com.landevia.android.player.cardboard.permission.C2D_MESSAGE";
  }
}
