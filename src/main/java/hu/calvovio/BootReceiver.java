package hu.calvovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hu.calvovio.service.TrackingService;

/**
 * After the phone boots, starts tracking again when run on startup is on and tracking was on.
 */
public final class BootReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(context.getString(R.string.pref_run_on_startup_key), false)
				&& prefs.getBoolean(context.getString(R.string.pref_enable_tracking_service_key), false))
		{
			TrackingService.startTracking(context);
		}
	}
}
