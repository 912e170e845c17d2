/*
 * A single-method interface that receives the request code, permissions and grant results of a
 * permission request.
 */
package compat;

// An activity that takes permission results (ActionRunner mode 8)
public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
