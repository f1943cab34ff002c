/*
 * Dialog button handler that cancels its dialog and then finishes the HomeActivity it was built
 * with, closing that screen.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;
	
	ExitClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		dialog.cancel();
		activity.finish();
	}
}
