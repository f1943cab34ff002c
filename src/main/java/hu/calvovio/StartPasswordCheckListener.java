package hu.calvovio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

final class StartPasswordCheckListener
	  implements android.content.DialogInterface.OnClickListener
	{
	  final HomeActivity activity;

	  public final void onClick(DialogInterface dialog, int id)
	  {
	    EditText etPass = (EditText)activity.passwordDialog.findViewById(R.id.etPassword);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	    // Falls back to "" when no password has been stored.
	    String pPassword = prefs.getString(activity.getString(R.string.pref_security_password_key), "");
	    // Empty input never passes, even when the stored value is also empty. The comparison is
	    // exact and case-sensitive.
	    if (!(TextUtils.isEmpty(etPass.getText())) && (etPass.getText().toString().equals(pPassword))) {
	      activity.onPasswordAccepted();
	    } else {
	      // On a mismatch, dialog 8 is shown instead.
	      activity.showDialog(8);
	    }
	  }

	  StartPasswordCheckListener(HomeActivity activity) {
	    this.activity = activity;
	  }
}
