/*
 * Launches the app under Robolectric and prints what is on screen. It serves the theme folder over
 * HTTP through TestSupport, points the app's theme-server setting at that server, builds and sets
 * up MainActivity, and then calls TestSupport.idle. It prints the activity title and every visible
 * non-empty text, followed by the latest dialog's texts if one is showing. It asserts nothing, so
 * its output is the result.
 */
package com.welvelio.callshow;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvelio.callshow.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): the theme-server stand-in up, CallShowApplication and MainActivity
 * launched under Robolectric as Android would, then the texts on the screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = TestSupport.serve(TestSupport.THEME_FOLDER);
        TestSupport.useThemeServer(RuntimeEnvironment.getApplication(), server);
        // setup() runs create, start and resume and makes the activity visible. print needs that,
        // because it skips views that aren't shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        System.out.println("==== " + activity.getTitle() + " ====");
        print(activity.getWindow().getDecorView());
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("==== dialog ====");
            print(dialog.getWindow().getDecorView());
        }
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private static void print(View view) {
        // Depth-first walk. A view that isn't shown or has no visible area is skipped together
        // with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Button and EditText extend TextView, so their texts print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
