package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (served only as an AAR). It hands on to the
 * framework's Context permission check.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
