/*
 * Click handler that cancels the dialog passed to it; the home activity given at construction is
 * kept in a final field.
 */
package hu.calvovio;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
	DialogCancelListener(final HomeActivity parameterActivity)
	{
		super();
		
		this.activity = parameterActivity;
	}

	@Override
	public final void onClick(final DialogInterface theDialog, final int theId)
	{
		theDialog.cancel();
	}

	private final HomeActivity activity;

}
