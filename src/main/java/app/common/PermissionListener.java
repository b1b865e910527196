/*
 * Outcome of PermissionUtils.requestPermission: all permissions granted, or not.
 */
package app.common;

public interface PermissionListener {
    void onGranted();

    void onCancel();
}
