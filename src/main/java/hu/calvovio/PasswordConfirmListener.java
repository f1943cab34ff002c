/*
 * Compares the password typed into the activity's password view with the one saved in default
 * shared preferences, then either shows dialog 8 or calls the activity's accept hook.
 */
package hu.calvovio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

final class PasswordConfirmListener implements DialogInterface.OnClickListener
{

	PasswordConfirmListener(final HomeActivity parameterActivity)
	{
		super();

		this.activity = parameterActivity;
	}

	@Override
	public final void onClick(final DialogInterface theDialog, final int theId)
	{
		final EditText etPassword = (EditText) activity.passwordView.findViewById(R.id.etPassword);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// An empty entry is always rejected, even when no password is stored, because the stored
		// value defaults to an empty string and emptiness is checked first.
		if (TextUtils.isEmpty(etPassword.getText())
			|| !etPassword.getText().toString()
				.equals(prefs.getString(activity.getString(R.string.pref_security_password_key), "")))
		{
			// password mismatch dialog
			activity.showDialog(8);
		}
		else
		{
			activity.onPasswordAccepted();
		}
	}

	private final HomeActivity activity;

}
