package hu.calvovio;

import android.content.DialogInterface;

final class SettingsPasswordCancelListener
	  implements android.content.DialogInterface.OnClickListener
	{
	  final HomeActivity activity;

	  /**
	   * Cancels the dialog, so a cancel listener on it, if set, also runs.
	   */
	  public final void onClick(DialogInterface dialog, int id) {
	    dialog.cancel();
	  }

	  SettingsPasswordCancelListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
