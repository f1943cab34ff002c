package hu.calvovio;

import android.widget.CompoundButton;

final class HomeOptionToggleListener
	  implements android.widget.CompoundButton.OnCheckedChangeListener
	{
	  final HomeActivity activity;

	  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Forwards only the new checked state to onOptionToggled. The button itself is not passed.
	    activity.onOptionToggled(isChecked);
	  }

	  HomeOptionToggleListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
