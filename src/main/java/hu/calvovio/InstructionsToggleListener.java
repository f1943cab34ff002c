package hu.calvovio;

import android.widget.CompoundButton;

final class InstructionsToggleListener
	  implements android.widget.CompoundButton.OnCheckedChangeListener
	{
	  final HomeActivity activity;

	  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Forwards only the new checked state to onShowInstructionsToggled. The button itself is not passed.
	    activity.onShowInstructionsToggled(isChecked);
	  }

	  InstructionsToggleListener(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
