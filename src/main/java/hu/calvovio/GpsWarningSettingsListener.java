package hu.calvovio;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

final class GpsWarningSettingsListener
	  implements android.content.DialogInterface.OnClickListener
	{
	  final HomeActivity activity;

	  /**
	   * Opens the system location source settings with request code 0. If nothing handles that
	   * intent, the activity finishes instead.
	   */
	  public final void onClick(DialogInterface dialog, int id) {
	    try {
	      activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
	    } catch (ActivityNotFoundException exc) {
	      activity.finish();
	    }
	  }

	  GpsWarningSettingsListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
