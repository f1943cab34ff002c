/*
 * Button listener that cancels the dialog it is attached to, holding a reference to the home
 * activity.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener
{

	CloseDialogListener(final HomeActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		dialog.cancel();
	}

	private final HomeActivity activity;

}
