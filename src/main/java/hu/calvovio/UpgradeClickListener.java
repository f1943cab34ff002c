/*
 * Click handler that creates a new UpgradeTask for its HomeActivity on each click, since an
 * AsyncTask can run only once.
 */
package hu.calvovio;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener
{
	final HomeActivity activity;
	
	UpgradeClickListener(final HomeActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		new UpgradeTask(activity).execute();
	}
	
}
