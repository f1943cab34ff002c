/*
 * Quick settings screen, built from the quick_menu preference XML, where the user picks a
 * reporting mode, toggles auto switching, or opens the SOS and check-in confirmation dialogs.
 * Changing the mode updates its summary, shows a toast describing that mode's stored interval and
 * positioning settings, and restarts the tracking services if tracking is enabled. Toggling auto
 * switch only restarts the services. buildModeSummary, supported by getModeName, produces the
 * summary text, which is refreshed in onResume and on every mode change. All values are read from
 * the default SharedPreferences.
 */
package hu.calvovio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import hu.calvovio.service.LocationService;
import hu.calvovio.service.TrackingService;

import java.text.MessageFormat;

public class QuickMenuActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Built lazily by onCreateDialog on first request, then reused for the life of this activity
	 * instance.
	 */
	private AlertDialog sosDialog;
	private AlertDialog checkinDialog;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference calls below; otherwise those
        // lookups return null.
        addPreferencesFromResource(R.xml.quick_menu);
        
        // Select reporting mode
        final Preference selectReportingMode = findPreference(getText(R.string.pref_select_reporting_mode_key));
		selectReportingMode.setOnPreferenceChangeListener(this);
		// Show the Sos dialog
		final Preference sendSos = findPreference(getText(R.string.pref_send_sos_key));
		sendSos.setOnPreferenceClickListener(this);
		// Show the Check in dialog
		final Preference checkin = findPreference(getText(R.string.pref_checkin_key));
		checkin.setOnPreferenceClickListener(this);
		// Enable auto switch
		final Preference autoSwitch = findPreference(getText(R.string.pref_enable_auto_switch_key));
		autoSwitch.setOnPreferenceChangeListener(this);
		// Disable buttons in FREE mode
		if (SubscriptionSettings.isFreeMode(this))
		{
			// In free mode only check-in stays clickable; the listeners are still attached, but
			// disabled preferences get no clicks or changes.
			selectReportingMode.setEnabled(false);
			sendSos.setEnabled(false);
			autoSwitch.setEnabled(false);
		}
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Select reporting mode
        final Preference selectReportingMode = findPreference(getText(R.string.pref_select_reporting_mode_key));
		// Refreshes the summary on every resume from the stored mode. When no mode is stored, the
		// default_reporting_mode integer is used, turned into a string to match how mode values
		// are stored.
		selectReportingMode.setSummary(buildModeSummary(prefs.getString(
        		getString(R.string.pref_select_reporting_mode_key),
        		String.valueOf(this.getResources().getInteger(R.integer.default_reporting_mode)))));
    }
    
    /**
     * Get the name of the reporting mode by the value.
     * 
     * @param mode The value of the reporting mode.
     * @return The name of the reporting mode.
     */
    private String getModeName(final String mode)
    {
        // Walks the values array and returns the name at the same index, so the two arrays must
        // line up. A mode with no match yields null, and a null mode throws NullPointerException.
        final String[] reportingModeValues = getResources().getStringArray(R.array.reporting_mode_values);
        final String[] reportingModeNames = getResources().getStringArray(R.array.reporting_mode_names);
        String modeName = null;
        for (int i = 0; i < reportingModeValues.length; i++)
        {
        	if (mode.equals(reportingModeValues[i]))
        	{
        		modeName = reportingModeNames[i];
        		break;
        	}
        }
        return modeName;
    }
    
    /**
     * Creates a summary text for the currently selected reporting mode.
     * 
     * @param mode The identifier of the selected mode.
     * @return A summary text for the selected reporting mode.
     */
    private String buildModeSummary(final String mode)
    {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	final String modeSettingsSummary;
    	// Only modes "2", "3" and "4" get a summary, each paired with its own rename key and
    	// default name: "2" uses mode1, "3" uses mode2 and "4" uses mode3. For example, mode "3"
    	// with no stored rename fills the summary pattern with the mode name and
    	// default_name_mode2 in upper case. Any other mode returns null, which clears the summary.
    	if ("2".equals(mode))
    		modeSettingsSummary = MessageFormat.format(
    				getText(R.string.pref_select_reporting_mode_summary).toString(),
    				getModeName(mode),
    				prefs.getString(
    						getText(R.string.pref_rename_mode1_key).toString(), 
    						getString(R.string.default_name_mode1)).toUpperCase());
    	else if ("3".equals(mode))
    		modeSettingsSummary = MessageFormat.format(
    				getText(R.string.pref_select_reporting_mode_summary).toString(),
    				getModeName(mode),
    				prefs.getString(
    						getText(R.string.pref_rename_mode2_key).toString(), 
    						getString(R.string.default_name_mode2)).toUpperCase());
    	else if ("4".equals(mode))
    		modeSettingsSummary = MessageFormat.format(
    				getText(R.string.pref_select_reporting_mode_summary).toString(),
    				getModeName(mode),
    				prefs.getString(
    						getText(R.string.pref_rename_mode3_key).toString(), 
    						getString(R.string.default_name_mode3)).toUpperCase());
    	else
    		modeSettingsSummary = null;
    	return modeSettingsSummary;
    }
    
    @Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        final String prefKey = preference.getKey();
    	// Only the reporting-mode and auto-switch keys do anything here. True is always returned,
    	// so every new value is accepted and stored.
    	if (prefKey.equals(getText(R.string.pref_select_reporting_mode_key)))
    	{
    		// This listener runs before the new value is written, so the summary and toast are
    		// built from newValue, not from the stored mode.
    		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Update settings view
            preference.setSummary(buildModeSummary((String) newValue));
            // Display reporting settings toast
            final String mode = (String) newValue;
            final StringBuilder toastText = new StringBuilder();
            
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // Each mode reads its own keys: "2" uses the mode1 keys, "3" the mode2 keys and "4"
            // the mode3 keys. Within a mode, positioning method "2" gives the short wireless toast
            // with the interval and method name. Any other method adds the GPS accuracy and
            // maximum work time names.
            if ("2".equals(mode))
            {
            	
            	final String interval;
            	// Only mode1's default interval depends on the subscription: free and pro read
            	// different default resources when no interval is stored.
            	if (SubscriptionSettings.isFreeMode(this))
            	{
            		interval = settings.getString(
                            getString(R.string.pref_report_interval_key_mode1),
                            getString(R.string.default_report_interval_mode1_free));
            	}
            	else
            	{
            		interval = settings.getString(
            				getString(R.string.pref_report_interval_key_mode1),
                    		getString(R.string.default_report_interval_mode1_pro));
            	}
            	final String method = settings.getString(
            			getText(R.string.pref_positioning_method_key_mode1).toString(),
            			String.valueOf(this.getResources().getInteger(R.integer.default_positioning_method_mode1)));
            	// findEntryName receives the values array, the names array and the stored value;
            	// its result appears in the toast as the method name.
            	final String methodName = CalvoVioActivity.findEntryName(this, R.array.positioning_method_values,
            			R.array.positioning_method_names, method);
            	if ("2".equals(method))
    	        {
    				toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_wireless), interval, methodName));
    	        }
    	        else
    	        {
    	        	final String accuracy = settings.getString(
    	        			getText(R.string.pref_gps_location_accuracy_key_mode1).toString(), 
    	        			String.valueOf(this.getResources().getInteger(R.integer.default_gps_location_accuracy_mode1)));
                	final String accuracyName = CalvoVioActivity.findEntryName(this, R.array.gps_accuracy_values,
                			R.array.gps_accuracy_names, accuracy);
                	// Only the mode1 work time default comes from
                	// Mode1Activity.getDefaultMaxWorktime; the other two modes read integer
                	// resources.
                	final String maxWorktime = settings.getString(
                			getText(R.string.pref_gps_max_worktime_key_mode1).toString(), 
                			String.valueOf(Mode1Activity.getDefaultMaxWorktime(this)));
                	final String maxWorktimeName = CalvoVioActivity.findEntryName(this, R.array.gps_max_worktime_values,
                			R.array.gps_max_worktime_names, maxWorktime);

    				toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_gps), interval, methodName, accuracyName, maxWorktimeName));
    	        }
            }
            else if ("3".equals(mode))
            {
            	// Modes "3" and "4" each use one default interval, whatever the subscription.
            	final String interval = settings.getString(
            			getString(R.string.pref_report_interval_key_mode2),
            			getString(R.string.default_report_interval_mode2));
            	final String method = settings.getString(
            			getText(R.string.pref_positioning_method_key_mode2).toString(), 
            			String.valueOf(this.getResources().getInteger(R.integer.default_positioning_method_mode2)));
            	final String methodName = CalvoVioActivity.findEntryName(this, R.array.positioning_method_values,
            			R.array.positioning_method_names, method);
            	if ("2".equals(method))
    	        {
    				toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_wireless), interval, methodName));
    	        }
    	        else
    	        {
                	final String accuracy = settings.getString(
                			getText(R.string.pref_gps_location_accuracy_key_mode2).toString(), 
                			String.valueOf(this.getResources().getInteger(R.integer.default_gps_location_accuracy_mode2)));
                	final String accuracyName = CalvoVioActivity.findEntryName(this, R.array.gps_accuracy_values,
                			R.array.gps_accuracy_names, accuracy);
                	final String maxWorktime = settings.getString(
                			getText(R.string.pref_gps_max_worktime_key_mode2).toString(),
                			String.valueOf(this.getResources().getInteger(R.integer.default_gps_max_worktime_mode2)));
                	final String maxWorktimeName = CalvoVioActivity.findEntryName(this, R.array.gps_max_worktime_values,
                			R.array.gps_max_worktime_names, maxWorktime);

    				toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_gps), interval, methodName, accuracyName, maxWorktimeName));
    	        }
            }
            else if ("4".equals(mode))
            {
            	final String interval = settings.getString(
            			getString(R.string.pref_report_interval_key_mode3),
            			getString(R.string.default_report_interval_mode3));
            	final String method = settings.getString(
            			getText(R.string.pref_positioning_method_key_mode3).toString(),
            			String.valueOf(this.getResources().getInteger(R.integer.default_positioning_method_mode3)));
            	final String methodName = CalvoVioActivity.findEntryName(this, R.array.positioning_method_values,
            			R.array.positioning_method_names, method);
            	if ("2".equals(method))
    	        {
    				toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_wireless), interval, methodName));
    	        }
    	        else
    	        {
                	final String accuracy = settings.getString(
                			getText(R.string.pref_gps_location_accuracy_key_mode3).toString(), 
                			String.valueOf(this.getResources().getInteger(R.integer.default_gps_location_accuracy_mode3)));
                	final String accuracyName = CalvoVioActivity.findEntryName(this, R.array.gps_accuracy_values,
                			R.array.gps_accuracy_names, accuracy);
                	final String maxWorktime = settings.getString(
                			getText(R.string.pref_gps_max_worktime_key_mode3).toString(),
                			String.valueOf(this.getResources().getInteger(R.integer.default_gps_max_worktime_mode3)));
                	final String maxWorktimeName = CalvoVioActivity.findEntryName(this, R.array.gps_max_worktime_values,
                			R.array.gps_max_worktime_names, maxWorktime);

                	toastText.append(MessageFormat.format(
    						getString(R.string.mode_toast_text_gps), interval, methodName, accuracyName, maxWorktimeName));
    	        }
            }
            // The builder stays empty for any mode other than "2", "3" or "4", so no toast is
            // shown then, but the services are still restarted.
            if (toastText.length() > 0)
            	Toast.makeText(this, toastText.toString(), Toast.LENGTH_LONG).show();
            
            // Restart the tracking service
            restartTrackingService(prefs);
    	}
    	else if (prefKey.equals(getText(R.string.pref_enable_auto_switch_key)))
    	{
    		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// Restart the tracking service
            restartTrackingService(prefs);
    	}
        return true;
    }
    
    /**
     * Restarts the tracking service if it is enabled.
     * 
     * @param prefs The preferences of the user
     */
    private void restartTrackingService(final SharedPreferences prefs)
    {
    	// The flag defaults to false, and with tracking off nothing is started. LocationService
    	// and TrackingService are both stopped first, so TrackingService gets a fresh start rather
    	// than just another start request while running.
    	if (prefs.getBoolean(getString(R.string.pref_enable_tracking_service_key), false))
    	{
    		// Restart the tracking service
        	stopService(new Intent(this, LocationService.class));
	        stopService(new Intent(this, TrackingService.class));
	        startService(new Intent(this, TrackingService.class));
    	}
    }

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		final String prefKey = preference.getKey();
		// SOS maps to dialog id 1 and check-in to id 2, matching the cases in onCreateDialog.
		// Other keys do nothing but still report the click as handled.
		if (prefKey.equals(getText(R.string.pref_send_sos_key)))
			showDialog(1);
		else if (prefKey.equals(getText(R.string.pref_checkin_key)))
			showDialog(2);
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog;
		switch (id)
		{
			case 1:
				// Built once and cached in the field. setCancelable(false) means the back key
				// cannot close it, so only its two buttons do.
				if (sosDialog == null)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getText(R.string.confirm));
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().
							getString(R.string.send), new SosConfirmListener(this));
					builder.setNegativeButton(getResources().
							getString(R.string.cancel), new QuickMenuCancelListener(this));
					builder.setMessage(getText(R.string.confirm_sos));
					sosDialog = builder.create();
				}
				dialog = sosDialog;
				break;
			case 2:
				if (checkinDialog == null)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getText(R.string.confirm));
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().
							getString(R.string.send), new CheckInConfirmListener(this));
					// The check-in dialog's negative button uses QuickMenuDismissListener, while
					// the SOS dialog uses QuickMenuCancelListener.
					builder.setNegativeButton(getResources().
							getString(R.string.cancel), new QuickMenuDismissListener(this));
					builder.setMessage(getText(R.string.confirm_checkin));
					checkinDialog = builder.create();
				}
				dialog = checkinDialog;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
}
