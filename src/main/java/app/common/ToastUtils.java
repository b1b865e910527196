/*
 * Shows a short toast with the application context, so it does not depend on any activity.
 */
package app.common;

import android.widget.Toast;

import com.welvelio.callshow.CallShowApplication;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(CallShowApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
