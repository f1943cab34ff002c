/*
 * Cancels the quick menu dialog when its button is clicked; the click handler reads nothing from
 * the stored activity.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class QuickMenuDismissListener implements android.content.DialogInterface.OnClickListener {
    final QuickMenuActivity activity;

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.cancel();
    }

    QuickMenuDismissListener(QuickMenuActivity activity) {
        this.activity = activity;
    }
}
