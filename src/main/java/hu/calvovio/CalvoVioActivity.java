package hu.calvovio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

/**
 * Activity for settings screen.
 *
 */
public class CalvoVioActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener
{
    private AlertDialog aboutDialog;
    private AlertDialog howToStartDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.calvovio_preferences);

        // Every key must exist in the preferences XML; a missing one makes findPreference return
        // null and the listener calls below throw.
        final Preference chargerConnectedPreference = findPreference(getText(R.string.pref_charger_connected_key));
        final Preference batteryLevelPreference = findPreference(getText(R.string.pref_battery_level_key));
        final Preference howToStartPreference = findPreference(getText(R.string.pref_how_to_start_key));
        final Preference securityLockPreference = findPreference(getText(R.string.pref_security_lock_key));
        final Preference passwordPreference = findPreference(getText(R.string.pref_security_password_key));
        final Preference aboutPreference = findPreference(getText(R.string.pref_about_key));

        // This activity handles both value changes and clicks, dispatching on the preference key.
        chargerConnectedPreference.setOnPreferenceChangeListener(this);
        batteryLevelPreference.setOnPreferenceChangeListener(this);
        securityLockPreference.setOnPreferenceChangeListener(this);
        howToStartPreference.setOnPreferenceClickListener(this);
        aboutPreference.setOnPreferenceClickListener(this);
        passwordPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        boolean isFreeMode = SubscriptionSettings.isFreeMode(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Summaries are rebuilt on every resume from stored values. List preferences store
        // strings, so the integer default is converted with String.valueOf.
        findPreference(getText(R.string.pref_charger_connected_key)).setSummary(
                MessageFormat.format(getText(R.string.pref_charger_connected_summary).toString(), toDisplayLabel(sharedPref
                        .getString(getText(R.string.pref_charger_connected_key).toString(), String
                                .valueOf(getResources().getInteger(R.integer.default_charger_connected))))));

        // Battery level values are looked up in the charger connected lists too, so both need the
        // same value set; an unknown value gives a null label, which MessageFormat prints as
        // "null".
        findPreference(getText(R.string.pref_battery_level_key)).setSummary(
                MessageFormat.format(getText(R.string.pref_battery_level_summary).toString(),

                toDisplayLabel(sharedPref.getString(getText(R.string.pref_battery_level_key).toString(),
                        String.valueOf(getResources().getInteger(R.integer.default_battery_level))))));

        // Mode names are shown upper-cased using the default locale; the default name is used when
        // no rename is stored.
        findPreference(getText(R.string.pref_mode1_key)).setSummary(
                MessageFormat.format(getText(R.string.pref_mode1_summary).toString(),

                sharedPref.getString(getText(R.string.pref_rename_mode1_key).toString(),
                        getString(R.string.default_name_mode1)).toUpperCase()));

        Preference mode2Preference = findPreference(getText(R.string.pref_mode2_key));
        mode2Preference.setSummary(
                MessageFormat.format(getText(R.string.pref_mode2_summary).toString(),

                sharedPref.getString(getText(R.string.pref_rename_mode2_key).toString(),
                        getString(R.string.default_name_mode2)).toUpperCase()));

        Preference mode3Preference = findPreference(getText(R.string.pref_mode3_key));
        mode3Preference.setSummary(
                MessageFormat.format(getText(R.string.pref_mode3_summary).toString(),

                sharedPref.getString(getText(R.string.pref_rename_mode3_key).toString(),
                        getString(R.string.default_name_mode3)).toUpperCase()));

        // Free mode only disables these entries here.
        if (isFreeMode)
        {
            mode2Preference.setEnabled(false);
            mode3Preference.setEnabled(false);
            findPreference(getText(R.string.pref_security_lock_key)).setEnabled(false);
            findPreference(getText(R.string.pref_security_password_key)).setEnabled(false);
            findPreference(getText(R.string.pref_run_on_startup_key)).setEnabled(false);
            findPreference(getText(R.string.pref_hide_icon_key)).setEnabled(false);
        }
    }

    /**
     * Helper function that gets the display name for the given entry value, looked up in the charger connected
     * value and name lists. Returns null if the value is not found.
     */
    private String toDisplayLabel(final String entryValue)
    {
        // Both arrays are read as parallel: the label at index i belongs to the value at index i.
        // A null entryValue throws.
        String[] entryValues = getResources().getStringArray(R.array.charger_connected_values);
        String[] entries = getResources().getStringArray(R.array.charger_connected_names);
        for (int i = 0; i < entryValues.length; i++)
        {
            if (entryValue.equals(entryValues[i]))
            {
                return entries[i];
            }
        }

        return null;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        if (preference.getKey().equals(getText(R.string.pref_charger_connected_key)))
        {
            preference.setSummary(MessageFormat.format(getText(R.string.pref_charger_connected_summary).toString(),

            toDisplayLabel((String) newValue)));
        }
        else if (preference.getKey().equals(getText(R.string.pref_battery_level_key)))
        {
            preference.setSummary(MessageFormat.format(getText(R.string.pref_battery_level_summary).toString(),

            toDisplayLabel((String) newValue)));
        }
        else if (preference.getKey().equals(getText(R.string.pref_security_lock_key)))
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String password = sharedPref.getString(getString(R.string.pref_security_password_key), "");
            // Unboxing assumes a checkbox supplies a non-null Boolean.
            Boolean value = (Boolean) newValue;
            if (value)

            {
                // Checks the stored password, not a pending edit; returning false rejects the
                // change, so the lock stays off.
                if (TextUtils.isEmpty(password))
                {
                    Toast.makeText(this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            Preference charging = findPreference(getText(R.string.pref_charger_connected_key));
            Preference battery = findPreference(getText(R.string.pref_battery_level_key));
            Preference runOnStartup = findPreference(getText(R.string.pref_run_on_startup_key));
            Preference mode1 = findPreference(getText(R.string.pref_mode1_key));
            Preference mode2 = findPreference(getText(R.string.pref_mode2_key));
            Preference mode3 = findPreference(getText(R.string.pref_mode3_key));

            // With the lock on, these entries are disabled on this screen; turning it off
            // enables them again.
            charging.setEnabled(!value);
            battery.setEnabled(!value);
            runOnStartup.setEnabled(!value);
            mode1.setEnabled(!value);
            mode2.setEnabled(!value);
            mode3.setEnabled(!value);
        }
        else if (preference.getKey().equals(getText(R.string.pref_security_password_key)))
        {
            String password = (String) newValue;
            // Clearing the password also forces the lock off, both in storage (commit writes
            // synchronously) and on the checkbox. The empty password is still accepted by the
            // return below.
            if (TextUtils.isEmpty(password))
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPref.edit().putBoolean(getString(R.string.pref_security_lock_key), false).commit();
                // Update the UI
                CheckBoxPreference securityLock = (CheckBoxPreference) findPreference(getText(R.string.pref_security_lock_key));
                securityLock.setChecked(false);
                onPreferenceChange(securityLock, Boolean.FALSE);
                Toast.makeText(this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
            }
        }
        // True lets the preference store the new value.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        AlertDialog.Builder builder;
        AlertDialog alertDialog = null;

        switch (id)
        {

        // Ids 2 and 3 must match the showDialog calls in onPreferenceClick; any other id yields
        // null.
        case 2:
            // Built once per activity instance and reused on later requests.
            if (aboutDialog == null)
            {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.pref_about_title));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.ok), new CorvusDismissListener(this));
                // The version label fills the first placeholder of the about text.
                builder.setMessage(MessageFormat.format(getString(R.string.about_text), SubscriptionSettings
                        .getVersionLabel(this, true)));
                aboutDialog = builder.create();
            }
            alertDialog = aboutDialog;
            break;

        case 3:
            if (howToStartDialog == null)
            {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.pref_how_to_start_title));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.ok), new CorvusCancelListener(this));
                builder.setMessage(getString(R.string.instructions));
                howToStartDialog = builder.create();
            }
            alertDialog = howToStartDialog;
            break;

        default:
        }

        return alertDialog;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference)
    {

        if (preference.getKey().equals(getText(R.string.pref_how_to_start_key)))
        {
            showDialog(3);
        }
        else if (preference.getKey().equals(getText(R.string.pref_about_key)))
        {
            showDialog(2);
        }

        // False leaves the click unconsumed, so the preference's default handling still runs.
        return false;
    }

    /**
     * General form of toDisplayLabel for any pair of parallel value and name arrays; returns null
     * when the value is absent.
     */
    public static String findEntryName(Context context, int entryValuesResource, int entryNamesResource, String entryValue)
    {
        String[] entryValues = context.getResources().getStringArray(entryValuesResource);
        String[] entries = context.getResources().getStringArray(entryNamesResource);
        for (int i = 0; i < entryValues.length; i++)
        {

            if (entryValue.equals(entryValues[i]))
            {
                return entries[i];
            }
        }

        return null;
    }
}
