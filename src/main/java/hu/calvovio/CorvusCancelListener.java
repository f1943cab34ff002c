/*
 * Cancels the dialog whose button was clicked; the stored activity takes no part in handling the
 * click.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class CorvusCancelListener implements android.content.DialogInterface.OnClickListener {
	  final CalvoVioActivity activity;

	  public final void onClick(DialogInterface dialog, int id) {
	    dialog.cancel();
	  }

	  CorvusCancelListener(CalvoVioActivity activity) {
	    this.activity = activity;
	  }
	}
