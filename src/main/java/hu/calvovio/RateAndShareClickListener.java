/*
 * Click handler that opens RateAndShareActivity from the HomeActivity it holds, using an explicit
 * intent with no extras.
 */
package hu.calvovio;

import android.content.Intent;
import android.view.View;

final class RateAndShareClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	RateAndShareClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		final Intent intent = new Intent(activity, RateAndShareActivity.class);
		activity.startActivity(intent);
	}
}
