/*
 * Records acceptance of the license when its dialog button is pressed. It commits true under the
 * license-accepted key with commit(), which writes synchronously, so the flag is stored before the
 * dialog is cancelled and HomeActivity is asked to show its main screen with the same preferences.
 */
package hu.calvovio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class LicenseAcceptListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;
	
	LicenseAcceptListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putBoolean(activity.getString(R.string.pref_license_accepted), true).commit();
		dialog.cancel();
		activity.showMainScreen(prefs);
	}
}
