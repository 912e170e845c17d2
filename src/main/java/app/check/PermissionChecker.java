/*
 * Checks a permission for this process's own pid and uid through Context.checkPermission.
 */
package app.check;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {
    // 0 when the permission is granted, -1 otherwise
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
