/*
 * Dialog button handler that cancels whichever dialog delivered the click, keeping the home
 * activity it was built with.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener
{

	CancelClickListener2(final HomeActivity parameterActivity)
	{
		super();

		this.activity = parameterActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		dialog.cancel();
	}

	private final HomeActivity activity;

}
