/*
 * Cancels the quick menu dialog whose button was clicked; the stored activity is not used by the
 * click handler.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class QuickMenuCancelListener implements android.content.DialogInterface.OnClickListener {
    final QuickMenuActivity activity;

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.cancel();
    }

    QuickMenuCancelListener(QuickMenuActivity activity) {
        this.activity = activity;
    }
}
