/*
 * Start button handler that either shows a dialog or starts tracking on HomeActivity, depending on
 * whether start is blocked and whether the security lock is on.
 */
package hu.calvovio;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class StartClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	StartClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(activity);
		
		// The block check comes first, so a blocked start shows dialog 1 even with the lock set.
		// Otherwise the lock (default false) chooses between dialog 5 and starting tracking at
		// once.
		if(!activity.isStartBlocked())
        {
        	// Check if the security lock is enabled
        	if (prefs.getBoolean(activity.getString(R.string.pref_security_lock_key), false))
            {
            	activity.showDialog(5);
            }
            else
            {
            	activity.startTracking();
            }
        }
        else
        {
        	activity.showDialog(1);
        }
	}
}
