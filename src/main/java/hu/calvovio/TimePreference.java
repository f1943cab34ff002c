/*
 * Preference that edits a report interval stored as an "HH:MM:SS" string, using a dialog of three
 * number pickers. onSetInitialValue and applyValue fill the hours, minutes and seconds fields from
 * the stored string, and onBindDialogView copies them into the pickers. onDialogClosed reads the
 * pickers back, raises intervals that are too short to a pro or free minimum, and persists the
 * result. parseDuration is a static helper that turns such a string into seconds.
 */
package hu.calvovio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimePreference extends DialogPreference
{
    /**
     * Cached parts of the current value; seconds holds real seconds, while the second picker shows
     * them divided by 10.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    /**
     * Created in onCreateDialogView and used by onBindDialogView and onDialogClosed, so they stay
     * null until the dialog view is built.
     */
    private NumberPicker hourPicker = null;
    private NumberPicker minutePicker = null;
    private NumberPicker secondPicker = null;

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle)
    {
        super(ctxt, attrs, defStyle);
        setPositiveButtonText(ctxt.getResources().getString(R.string.set));
        setNegativeButtonText(ctxt.getResources().getString(R.string.cancel));
    }

    /**
     * Each parser splits on ':' and parses one part, so the string needs at least three numeric
     * parts. Otherwise ArrayIndexOutOfBoundsException or NumberFormatException is thrown.
     */
    private static int parseHours(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }
    
    private static int parseMinutes(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }
    
    private static int parseSeconds(String time) {
        return Integer.parseInt(time.split(":")[2]);
    }

    public static long parseDuration(String time, String defaultValue)
    {
    	// Sums the parts into seconds: "01:02:30" gives 3600 + 120 + 30 = 3750. A total of zero is
    	// replaced by the parsed defaultValue.
    	final long timePeriod =
    			parseHours(time) * 60 * 60 +
    			parseMinutes(time) * 60 +
    			parseSeconds(time);
        
        return timePeriod == 0 ? parseDuration(defaultValue, defaultValue) : timePeriod;
    }
    
    @Override
    protected View onCreateDialogView()
    {
        hourPicker = new NumberPicker(getContext());
        minutePicker = new NumberPicker(getContext());
        secondPicker = new NumberPicker(getContext());
        
        // The hour, minute and second pickers get 23, 59 and 5 along with their label arrays; the
        // second picker's value is multiplied by 10 when saved.
        hourPicker.setRange(23, getContext().getResources().getStringArray(R.array.number_picker_hours));
        minutePicker.setRange(59, getContext().getResources().getStringArray(R.array.number_picker_minutes));
        secondPicker.setRange(5, getContext().getResources().getStringArray(R.array.number_picker_seconds));

        hourPicker.updateView();
        minutePicker.updateView();
        secondPicker.updateView();
        
        TextView text = null;
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout lHour = new LinearLayout(getContext());
        lHour.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(getContext());
        text.setText(getContext().getResources().getString(R.string.hour));
        text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        lHour.addView(text);
        lHour.addView(hourPicker);
        
        LinearLayout lMinute = new LinearLayout(getContext());
        lMinute.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(getContext());
        text.setText(getContext().getResources().getString(R.string.minute));
        text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        lMinute.addView(text);
        lMinute.addView(minutePicker);
        
        LinearLayout lSecond = new LinearLayout(getContext());
        lSecond.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(getContext());
        text.setText(getContext().getResources().getString(R.string.second));
        text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        lSecond.addView(text);
        lSecond.addView(secondPicker);
        
        layout.addView(lHour);
        layout.addView(lMinute);
        layout.addView(lSecond);
        
        layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        
        return layout;
    }
    
    @Override
    protected void onBindDialogView(View v)
    {
        super.onBindDialogView(v);
        hourPicker.setCurrent(hours);
        minutePicker.setCurrent(minutes);
        // Integer division drops single seconds: 45 seconds shows as 4, and saving it unchanged
        // then stores 40.
        secondPicker.setCurrent(seconds/10);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            hours = hourPicker.getCurrent();
            minutes = minutePicker.getCurrent();
            seconds = secondPicker.getCurrent()*10;
            final StringBuilder time = new StringBuilder();
            // Zero-padding builds the stored form: 1 hour, 5 minutes and 30 seconds gives
            // "01:05:30".
            if(hours<10)
                time.append("0");
            time.append(hours).append(":");
            if(minutes<10)
                time.append("0");
            time.append(minutes).append(":");
            if(seconds<10)
                time.append("0");
            time.append(seconds);
            
            String timeValue = time.toString();
            
            // Pro mode replaces an all-zero time with the mode's default interval, and anything
            // under 30 seconds with min_report_interval_pro. Free mode also replaces all-zero, and
            // replaces any time under ten minutes, such as 00:09:50, with
            // min_report_interval_free. applyValue keeps the fields in step with the replacement,
            // so the next open shows it.
            if (SubscriptionSettings.isProMode(getContext()))
            {
            	if(hours == 0 && minutes == 0 && seconds == 0)
            	{
            		timeValue = getDefaultInterval();
            		applyValue(timeValue);
            	}
            	else if(hours == 0 && minutes == 0 && seconds < 30)
            	{
            		timeValue = getContext().getString(R.string.min_report_interval_pro);
                    applyValue(timeValue);
            	}
            }
            else
            {
            	if(hours == 0 && minutes == 0 && seconds == 0)
            	{
            		timeValue = getDefaultInterval();
            		applyValue(timeValue);
            	}
            	else if(hours == 0 && minutes < 10)
            	{
            		timeValue = getContext().getString(R.string.min_report_interval_free);
                    applyValue(timeValue);
            	}
            }

            // A listener can refuse the value; only an accepted value is persisted, although the
            // fields were already updated above.
            if (callChangeListener(timeValue)) {
                persistString(timeValue);
            }
        }
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
    	// This is an exact class match: only a preference whose context is Mode1Activity itself
    	// gets the free or pro mode1 default, overriding the one passed in.
    	if(Mode1Activity.class.equals(getContext().getClass()))
    	{
    		if (SubscriptionSettings.isFreeMode(getContext()))
    			defaultValue = getContext().getString(R.string.default_report_interval_mode1_free);
        	else
        		defaultValue = getContext().getString(R.string.default_report_interval_mode1_pro);
    	}
    	final String time;
        // When restoring, the persisted string wins and the default is used only if nothing is
        // stored; a null default falls back to getDefaultInterval.
        if (restoreValue)
        	time = defaultValue == null ? getPersistedString(getDefaultInterval()) :
    			getPersistedString(defaultValue.toString());
        else
        	time = defaultValue.toString();
        applyValue(time);
    }

    /**
     * Sets the hour, minute and second field according to the provided time string.
     * @param time The time string in HH:MM:SS format.
     */
    private void applyValue(String time)
    {
    	hours = TimePreference.parseHours(time);
        minutes = TimePreference.parseMinutes(time);
        seconds = TimePreference.parseSeconds(time);
    }
    
    /**
     * Returns the default interval for the current mode.
     * @return The default interval for the current mode.
     */
    private String getDefaultInterval()
    {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    	final String defaultInterval;
    	// Reads the reporting mode with "2" as its default, so with no stored mode the mode1
    	// default applies. Values other than "2", "3" or "4" use Mode1Activity's fallback
    	// interval.
    	if ("2".equals(prefs.getString(getContext().
        		getString(R.string.pref_select_reporting_mode_key), "2")))
        {
    		defaultInterval = Mode1Activity.getDefaultReportInterval(getContext());
        }
        else if ("3".equals(prefs.getString(getContext().
        		getString(R.string.pref_select_reporting_mode_key), "2")))
        {
        	defaultInterval = getContext().
        			getString(R.string.default_report_interval_mode2);
        }
        else if ("4".equals(prefs.getString(getContext().
        		getString(R.string.pref_select_reporting_mode_key), "2")))
        {
        	defaultInterval = getContext().
        			getString(R.string.default_report_interval_mode3);
        }
        else
        {
        	defaultInterval = Mode1Activity.getFallbackReportInterval(getContext());
        }
    	return defaultInterval;
    }
}
