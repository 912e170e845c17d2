/*
 * Asks the system for runtime permissions on behalf of an activity, always with the same request
 * code.
 */
package app.request;

import android.app.Activity;

public final class PermissionRequester {
    // Results come back to onRequestPermissionsResult with request code 1
    public static void requestPermissions(Activity activity, String[] permissions) {
        // Activity.requestPermissions needs API level 23 or higher.
        activity.requestPermissions(permissions, 1);
    }
}
