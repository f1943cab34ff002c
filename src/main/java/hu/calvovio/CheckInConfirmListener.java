/*
 * Sends the pending check-in message through the shared ServerConnection when the confirming
 * dialog button is clicked, using the stored activity as the context for getInstance.
 */
package hu.calvovio;

import android.content.DialogInterface;
import hu.calvovio.alerts.MessageType;
import hu.calvovio.alerts.ServerConnection;

final class CheckInConfirmListener implements android.content.DialogInterface.OnClickListener {
    final QuickMenuActivity activity;

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        ServerConnection.getInstance(activity).sendPending(false,
                MessageType.CHECK_IN);
    }

    CheckInConfirmListener(QuickMenuActivity activity) {
        this.activity = activity;
    }
}
