/*
 * Stand-in for the support library's ActivityCompat (com.android.support:support-v4), which no
 * registry here serves: the permission check is the framework's own.
 */
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
