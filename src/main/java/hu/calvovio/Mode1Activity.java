package hu.calvovio;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen of mode 1, and the mode-1 defaults of the current subscription.
 */
public class Mode1Activity extends PreferenceActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mode1_preferences);
    }

    public static String getDefaultReportInterval(final Context context)
    {
        return context.getString(SubscriptionSettings.isProMode(context) ? R.string.default_report_interval_mode1_pro
                : R.string.default_report_interval_mode1_free);
    }

    /**
     * The interval used when no mode applies: the mode-1 default.
     */
    public static String getFallbackReportInterval(final Context context)
    {
        return getDefaultReportInterval(context);
    }

    /**
     * The default GPS max worktime of mode 1, in seconds.
     */
    public static int getDefaultMaxWorktime(final Context context)
    {
        return context.getResources().getInteger(SubscriptionSettings.isProMode(context)
                ? R.integer.default_gps_max_worktime_mode1_pro : R.integer.default_gps_max_worktime_mode1_free);
    }
}
