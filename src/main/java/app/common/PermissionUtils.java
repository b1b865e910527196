/*
 * Checks and requests four runtime permissions as one group. requestPermission keeps the listener
 * in a static field and starts the system request. onRequestPermissionsResult then reads that
 * field and clears it. It calls onGranted only when every result is granted.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The phone, call-log and contacts permissions that call show needs. The answer to a request
 * reaches the listener through {@link #onRequestPermissionsResult}, which ToolsBarActivity calls.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS};
    /**
     * Holds only the most recent request's listener, so a second request before an answer replaces
     * the first.
     */
    private static PermissionListener sListener;

    public static boolean hasPermission(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, PermissionListener listener) {
        sListener = listener;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionListener listener = sListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before the callback, so each request is answered at most once and a repeated
        // result is ignored.
        sListener = null;
        // An empty result array, as when the request is interrupted, counts as refused. For
        // example, [GRANTED, DENIED] also ends false and calls onCancel.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onGranted();
        } else {
            listener.onCancel();
        }
    }
}
