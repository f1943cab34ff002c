/*
 * Opens the data roaming settings when the dialog button is clicked, first aiming the intent at
 * the phone app's Settings component and falling back to the bare action if starting that
 * component is refused.
 */
package hu.calvovio;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

final class HomeRoamingSettingsListener
	  implements android.content.DialogInterface.OnClickListener
	{
	  final HomeActivity activity;

	  public final void onClick(DialogInterface dialog, int id) {
	    try {
	      Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
	      // The explicit component pins the intent to that one activity; a SecurityException when
	      // starting it sends control to the fallback below.
	      ComponentName comp = new ComponentName("com.android.phone", "com.android.phone.Settings");
	      intent.setComponent(comp);
	      activity.startActivityForResult(intent, 0);
	    } catch (SecurityException exc) {
	      exc.printStackTrace();
	      // The fallback resolves the action alone in a new task and uses startActivity, so no
	      // result comes back to the activity.
	      Intent intent = new Intent();
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
	      activity.startActivity(intent);
	    } catch (ActivityNotFoundException exc) {
	      // If the explicit component cannot be found, the home activity closes.
	      activity.finish();
	    }
	  }

	  HomeRoamingSettingsListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
