/*
 * Holds one string constant naming a custom Android C2D_MESSAGE permission, nested under a
 * permission class.
 */
package io.branch.referral;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.android.player.cardboard.permission.C2D_MESSAGE";
    }
}
