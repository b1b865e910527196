/*
 * Shows a two-button alert as a DialogFragment, so the fragment manager re-creates it on
 * configuration changes. The positive button opens this package's store listing through an
 * ACTION_VIEW intent.
 */
package g.c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.welvelio.callshow.R;

/**
 * Asks the user to rate the app: "rate" opens its store page, "later" closes.
 */
public class RateDialog extends DialogFragment {

    public static void showDialog(FragmentManager fragmentManager) {
        // Each call adds a new fragment under the tag "rate", so two calls show two dialogs.
        new RateDialog().show(fragmentManager, "rate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button's null listener just dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setNegativeButton(R.string.rate_later, null)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))))
                .create();
    }
}
