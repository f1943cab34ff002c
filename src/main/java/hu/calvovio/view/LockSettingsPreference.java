/*
 * A password-entry preference that keeps its dependent settings disabled while the lock is on and
 * its text does not match the saved password.
 */
package hu.calvovio.view;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import hu.calvovio.R;

public class LockSettingsPreference extends EditTextPreference {
    public LockSettingsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only when the saved password is non-empty, the lock flag is set, and this field's text
     * differs; e.g. lock on, password "abc", text "" gives true.
     */
    @Override
    public boolean shouldDisableDependents() {

        boolean isLock = getSharedPreferences().getBoolean(getContext().getText(R.string.pref_security_lock_key).toString(), false);
        String password = getSharedPreferences().getString(getContext().getText(R.string.pref_security_password_key).toString(), "");

        boolean isPasswordEntered = password.equals(getText());
        return !TextUtils.isEmpty(password) && isLock && !isPasswordEntered;
    }
}
