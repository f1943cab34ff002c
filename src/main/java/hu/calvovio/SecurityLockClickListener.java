/*
 * Click handler that reads the security-lock preference, which defaults to false. When it is set,
 * it shows HomeActivity's dialog 7; otherwise it calls authenticate on the activity directly.
 */
package hu.calvovio;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class SecurityLockClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	SecurityLockClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(activity.getString(R.string.pref_security_lock_key), false))
        {
        	activity.showDialog(7);
        }
		else
		{
			activity.authenticate();
		}
	}
}
