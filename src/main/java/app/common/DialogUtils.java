/*
 * Builds and shows two-button AlertDialogs whose buttons report to a ConfirmCallback.
 * showConfirmDialog fills in the platform's Cancel and OK labels and shows no icon.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    /**
     * The negative button calls cancel and the positive button calls confirm. Dismissing with back
     * or an outside touch calls neither.
     */
    public interface ConfirmCallback {
        void confirm();

        void cancel();
    }

    public static void showConfirmDialog(Activity activity, String title, String msg, boolean cancelable,
                                         boolean cancelOnTouchOutside, ConfirmCallback callback) {
        // The callback must not be null, because each button listener calls it directly.
        showButtonDialog(activity, title, msg, activity.getString(android.R.string.cancel),
                activity.getString(android.R.string.ok), cancelable, cancelOnTouchOutside, callback, 0);
    }

    /**
     * iconRes 0 shows no icon.
     */
    public static void showButtonDialog(Activity activity, String title, String msg, String cancelText,
                                        String okText, boolean cancelable, boolean cancelOnTouchOutside,
                                        ConfirmCallback callback, int iconRes) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(iconRes)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, (d, which) -> callback.cancel())
                .setPositiveButton(okText, (d, which) -> callback.confirm())
                .create();
        // Set on the built dialog, because the builder only controls cancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
