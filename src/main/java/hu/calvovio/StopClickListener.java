/*
 * Click handler that passes every click straight to HomeActivity.stopTracking, whatever view was
 * clicked.
 */
package hu.calvovio;

import android.view.View;

final class StopClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	StopClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		activity.stopTracking();
	}
}
