/*
 * Cancels the dialog and only then asks the home activity to retry, so the retry starts after the
 * dialog is closed.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class HomeDialogRetryListener
	  implements android.content.DialogInterface.OnClickListener
	{
	  final HomeActivity activity;

	  public final void onClick(DialogInterface dialog, int id) {
	    dialog.cancel();
	    activity.retry();
	  }

	  HomeDialogRetryListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
