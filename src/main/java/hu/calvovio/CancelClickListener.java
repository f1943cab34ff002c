/*
 * Dialog button handler that cancels the dialog it is attached to, leaving the activity open.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;
	
	CancelClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		dialog.cancel();
	}
}
