/*
 * Keeps two sets of user settings in the default shared preferences: the active values under their
 * plain keys, and a backup of the pro values under the same keys prefixed with "__pro__", with the
 * active mode stored in "__subsmode__". saveProSettings copies the active values into the backup
 * when in pro mode, then clears the plain keys and marks the mode free. activateProMode clears the
 * plain keys when in free mode and copies the backup back, then marks the mode pro and fills in
 * missing defaults. Keys in preservedKeys are neither removed nor copied. The two parse methods
 * read the fifth field of a pipe-separated message.
 */
package hu.calvovio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import hu.calvovio.alerts.ResponseStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides two distinct settings set: One for free, one for Pro version. Switching back and forth 
 * between the two modes preserves user settings.
 *
 */
public class SubscriptionSettings {
	
	private static final String logTag = SubscriptionSettings.class.getSimpleName();
	/**
	 * A non-final switch that gates every debug log in this class, including full dumps of stored
	 * values.
	 */
	private static boolean loggingEnabled = true;
	
	/** Holds which keys have to be preserved when clearing the list. */
	private final static Set preservedKeys = new HashSet();
	
	static{
		// Keys listed here keep their values across mode switches; e.g. deviceId survives both
		// resets and is never copied under __pro__.
		preservedKeys.add("deviceId");
		preservedKeys.add("prefLastMessage");
		preservedKeys.add("prefHowToStart");
		preservedKeys.add("pref_rate_key");
		preservedKeys.add("prefRate");
		preservedKeys.add("prefShare");
		preservedKeys.add("prefSendSos");
		preservedKeys.add("prefShowWarningsAtStart");
		preservedKeys.add("prefShowInstructionsAtStart");
		preservedKeys.add("prefDeviceInfoSent");
		preservedKeys.add("prefLastLicenceCheckDate");
		preservedKeys.add("prefHideIconKey");
		preservedKeys.add("prefAboutKey");
		preservedKeys.add("prefLicenseAccepted");
	}
	
	/**
	 * A missing mode counts as free; a stored value other than "free" or "pro" makes both
	 * isFreeMode and isProMode return false.
	 */
	public static boolean isFreeMode(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return "free".equals(prefs.getString("__subsmode__", "free"));
	}
	
	/**
	 * Returns the raw stored mode, defaulting to "free" when none is stored.
	 */
	public static String getSubsMode(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getString("__subsmode__", "free");
	}
		
	public static boolean isProMode(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return "pro".equals(prefs.getString("__subsmode__", "free"));
	}
	
	/**
	 * This method 
	 * <br>1. Backups the pro-level settings as pro prefs
	 * <br>2. Resets to the free settings
	 * @param context
	 */
	public static void saveProSettings(Context context){
		// The backup is rebuilt only in pro mode; in free mode the existing __pro__ keys stay and
		// only the reset below runs.
		if(isProMode(context)){
			if(loggingEnabled) Log.d(logTag, "Saving pro settings...");
			//Clear the list
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Set keys = prefs.getAll().keySet();
			Iterator it = keys.iterator();
			SharedPreferences.Editor editor = prefs.edit();
			String key;
			while(it.hasNext()){
				key = (String)it.next();
				// Drops the old backup first, so pro settings that no longer exist do not linger
				// in it.
				if(!preservedKeys.contains(key) && (key.startsWith("__pro__"))){
					editor.remove(key);
					if(loggingEnabled) Log.d(logTag, "Removed: " + key);
				}
			}
			//Backup the current as pro pref
			editor.commit();
			backupAsProPreferences(context);
		}
		// Runs in either mode, so this call always ends with the mode set to free.
		resetToFreeSettings(context);
	}
	
	private static void resetToFreeSettings(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		Set keys = prefs.getAll().keySet();
		Iterator<String> it = keys.iterator();
		String key;
		while(it.hasNext()){
			key = (String)it.next();
			// Removes every plain, unpreserved key, including __subsmode__; the later putString in
			// the same edit leaves the mode set to free.
			if(!preservedKeys.contains(key) && !key.startsWith("__pro__")){
				editor.remove(key);
				if(loggingEnabled) Log.d(logTag, "Removed: " + key);
			}
		}
		editor.putString("__subsmode__", "free");
		editor.commit();
		logExistingPreferences(prefs);
	}
	
	/**
	 * Dumps every stored key and value to the debug log, and reads nothing when logging is off.
	 */
	private static void logExistingPreferences(SharedPreferences prefs){
		if(loggingEnabled){
			Map<String, ?> existingPrefs = prefs.getAll();
			Set<String> keys = existingPrefs.keySet();
			String key;
			for(Iterator i = keys.iterator(); i.hasNext();){
				key = (String)i.next();
				Object o = existingPrefs.get(key);
				Log.d(logTag, "Existing: " + key + " - " + o);
			}
		}
	}
	
	private static void backupAsProPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String,?> existingPrefs = prefs.getAll();
		Set keys = existingPrefs.keySet();
		Iterator it = keys.iterator();
		
		String key;
		Map backupPrefs = new HashMap();
		while(it.hasNext()){
			key = (String)it.next();
			// Every unpreserved key is copied, including __subsmode__, which is stored as
			// __pro____subsmode__ with the value "pro".
			if(!preservedKeys.contains(key)){
				backupPrefs.put("__pro__"+key, existingPrefs.get(key));
			}
		}
		
		Set<String> tosave = backupPrefs.keySet();
		Object o;
		SharedPreferences.Editor editor = prefs.edit();
		for(Iterator<String> j = tosave.iterator(); j.hasNext();){
			key = j.next();
			o = backupPrefs.get(key);
			// SharedPreferences.Editor has only typed setters, so each value is written according
			// to its runtime type; a value of any other type, such as a string set, is not written
			// but is still logged as backed up.
			if(o instanceof Long){
				editor.putLong(key, Long.valueOf((Long)o));
			} else if(o instanceof String){ 
				editor.putString(key, (String)o);
			} else if(o instanceof Boolean){
				editor.putBoolean(key, Boolean.valueOf((Boolean)o));
			} else if(o instanceof Float){
				editor.putFloat(key, Float.valueOf((Float)o));
			} else if(o instanceof Integer){
				editor.putInt(key, Integer.valueOf((Integer)o));
			}
			if(loggingEnabled) Log.d(logTag, "Backed up: " + key + ":" + o);
		}
		editor.commit();
	}

	public static void activateProMode(Context context) {
		// When already in pro mode, the plain keys are left as they are and only the mode and the
		// missing defaults below are written.
		if(isFreeMode(context)){
			//Clear the list of old free prefs
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Set keys = prefs.getAll().keySet();
			Iterator it = keys.iterator();
			SharedPreferences.Editor editor = prefs.edit();
			String key;
			//Remove the old current
			while(it.hasNext()){
				key = (String)it.next();
				// Clears the free values but keeps the __pro__ backup that restoreProPreferences
				// reads next.
				if(!preservedKeys.contains(key) && !key.startsWith("__pro__")){
					editor.remove(key);
					if(loggingEnabled) Log.d(logTag, "Removed: " + key);
				}
			}
			editor.commit();
			//Restore pro prefs
			restoreProPreferences(context);
		}
		//Save setting
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("__subsmode__", "pro");
		String key; //Reused...
		// Each default is written only when its key is absent, so a value restored from the backup
		// is kept; e.g. a restored report interval is not replaced by
		// default_report_interval_mode1_pro.
		key = context.getText(R.string.pref_report_interval_key_mode1).toString();
		if (!prefs.contains(key))
			editor.putString(context.getString(R.string.pref_report_interval_key_mode1),
			        context.getString(R.string.default_report_interval_mode1_pro));
		key = context.getText(R.string.pref_gps_max_worktime_key_mode1).toString();
		if (!prefs.contains(key))
			editor.putString(context.getString(R.string.pref_gps_max_worktime_key_mode1),
			        String.valueOf(context.getResources().getInteger(
			                R.integer.default_gps_max_worktime_mode1_pro)));
		key = context.getText(R.string.pref_run_on_startup_key).toString();
		if (!prefs.contains(key)) editor.putBoolean(context.getString(R.string.pref_run_on_startup_key), true);
		key = context.getText(R.string.pref_enable_auto_switch_key).toString();
		if (!prefs.contains(key))
			editor.putBoolean(context.getString(R.string.pref_enable_auto_switch_key), true);
		editor.commit();
	}
	
	private static void restoreProPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String,?> existingPrefs = prefs.getAll();
		Set keys = existingPrefs.keySet();
		Iterator it = keys.iterator();
		
		String key, originalKey;
		Map restoredPrefs = new HashMap();
		while(it.hasNext()){
			key = (String)it.next();
			if(!preservedKeys.contains(key)){
				// replace strips every "__pro__" occurrence in the key, so "__pro__prefX" maps
				// back to "prefX"; the backup keys themselves are not removed and remain after the
				// restore.
				originalKey = key.replace("__pro__", "");
				restoredPrefs.put(originalKey, existingPrefs.get(key));
			}
		}
		
		logExistingPreferences(prefs);
		
		Set<String> tosave = restoredPrefs.keySet();
		Object o;
		SharedPreferences.Editor editor = prefs.edit();
		for(Iterator<String> j = tosave.iterator(); j.hasNext();){
			key = j.next();
			o = restoredPrefs.get(key);
			if(o instanceof Long){
				editor.putLong(key, Long.valueOf((Long)o));
			} else if(o instanceof String){ 
				editor.putString(key, (String)o);
			} else if(o instanceof Boolean){
				editor.putBoolean(key, Boolean.valueOf((Boolean)o));
			} else if(o instanceof Float){
				editor.putFloat(key, Float.valueOf((Float)o));
			} else if(o instanceof Integer){
				editor.putInt(key, Integer.valueOf((Integer)o));
			}
			if(loggingEnabled) Log.d(logTag, "Restored: " + key + ":" + o);
		}
		editor.commit();
		logExistingPreferences(prefs);
	}

	/**
	 * Gets the version label based on the settings and application info.
	 * 
	 * @param context
	 *            Context.
	 * @return Version label.
	 */
	public static String getVersionLabel(Context context, boolean longText) {
		// Short labels start with "E" followed by "F" or "P", and long labels start with "Free - "
		// or "Pro - ", with the version name after either. Any mode other than free is labeled
		// Pro.
		StringBuilder b = new StringBuilder();
		if (!longText) {
			b.append("E");
		}
		if (isFreeMode(context)) {
			b.append(longText ? "Free - " : "F");
		} else {
			b.append(longText ? "Pro - " : "P");
		}
		// Append app version
		try {
			b.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name puts "?" in place of the version name.
			b.append("?");
		}
		return b.toString();
	}

	/**
	 * Gets the subscription mode from a "|"-separated info message.
	 * 
	 * @param infoMessage
	 *            Received message.
	 * @return Subscription mode as free/pro.
	 */
	public static String parseSubsMode(String infoMessage) {
		// A null message yields free.
		if (infoMessage == null) return "free";
		String[] elements = infoMessage.split("\\|");
		// Requires exactly six fields, with the fifth reading free or pro in any case; it is
		// returned as written, so "PRO" comes back in upper case. split drops trailing empty
		// fields, so "a|b|c|d|pro|" has five elements and yields free.
		if (elements.length == 6 &&
		        ("free".equalsIgnoreCase(elements[4]) || "pro"
		                .equalsIgnoreCase(elements[4]))) {
			return elements[4];
		}
		return "free";
	}
	
	/**
     * Parses the license status from a "|"-separated info message.
     * 
     * @param infoMessage
     *            Received message.
     * @return License status.
     */
    public static ResponseStatus parseLicenseStatus(String infoMessage) {
        // A null or empty message gives FAIL without parsing.
        if (TextUtils.isEmpty(infoMessage)) {
            return ResponseStatus.FAIL;
        }
        String[] elements = infoMessage.split("\\|");
        // The fifth field must exactly match a ResponseStatus constant name; fewer than five
        // fields throws ArrayIndexOutOfBoundsException, and an unknown name throws
        // IllegalArgumentException.
        return ResponseStatus.valueOf(elements[4]);
    }
}
