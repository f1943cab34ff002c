package hu.calvovio;

import android.widget.CompoundButton;

final class HomeOptionToggleListenerC
	  implements android.widget.CompoundButton.OnCheckedChangeListener
	{
	  final HomeActivity activity;

	  /**
	   * Forwards only the new checked state to onShowWarningsToggled. The button itself is not passed.
	   */
	  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    activity.onShowWarningsToggled(isChecked);
	  }

	  HomeOptionToggleListenerC(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
