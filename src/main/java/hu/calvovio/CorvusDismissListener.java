/*
 * Cancels the dialog when its button is clicked; the click handler reads nothing from the stored
 * activity.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class CorvusDismissListener implements android.content.DialogInterface.OnClickListener {
	  final CalvoVioActivity activity;

	  public final void onClick(DialogInterface dialog, int id) {
	    dialog.cancel();
	  }

	  CorvusDismissListener(CalvoVioActivity activity) {
	    this.activity = activity;
	  }
	}
