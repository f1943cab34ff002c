/*
 * Click handler that asks its HomeActivity to show dialog 11, whatever view was clicked.
 */
package hu.calvovio;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	ShowDialogClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.showDialog(11);
	}
}
