package hu.calvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hu.calvovio.service.LocationService;
import hu.calvovio.service.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private final Context context = Host.app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp()
    {
        Host.reset();
        Host.online(true);
    }

    private String text(int resource)
    {
        return context.getString(resource);
    }

    private static String message()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String summary(PreferenceActivity activity, int keyResource)
    {
        return activity.findPreference(activity.getString(keyResource)).getSummary().toString();
    }

    private static boolean enabled(PreferenceActivity activity, int keyResource)
    {
        return activity.findPreference(activity.getString(keyResource)).isEnabled();
    }

    private static void pickers(View view, List<NumberPicker> found)
    {
        if (view instanceof NumberPicker)
            found.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                pickers(((ViewGroup) view).getChildAt(i), found);
    }

    /** Opens the mode-1 interval, steps each picker by its buttons, and presses Set. */
    private String setInterval(int hourSteps, int minuteSteps, int secondSteps)
    {
        return setInterval(hourSteps, minuteSteps, secondSteps, null);
    }

    /** Steps each picker, types minutes (when given) into the minute field, and presses Set at once. */
    private String setInterval(int hourSteps, int minuteSteps, int secondSteps, String typedMinutes)
    {
        final Mode1Activity mode1 = Robolectric.buildActivity(Mode1Activity.class).setup().get();
        Host.clickPreference(mode1, R.string.pref_report_interval_key_mode1);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final List<NumberPicker> found = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), found);
        final int[] steps = { hourSteps, minuteSteps, secondSteps };
        for (int i = 0; i < 3; i++)
            for (int step = 0; step < Math.abs(steps[i]); step++)
                found.get(i).findViewById(steps[i] > 0 ? R.id.increment : R.id.decrement).performClick();
        if (typedMinutes != null)
        {
            final EditText minutes = (EditText) found.get(1).findViewById(R.id.timepicker_input);
            minutes.requestFocus();
            minutes.setText(typedMinutes);
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return prefs.getString(text(R.string.pref_report_interval_key_mode1), null);
    }

    @Test
    public void settingsScreen()
    {
        prefs.edit().putString(text(R.string.pref_charger_connected_key), "2").commit();
        final CalvoVioActivity free = Robolectric.buildActivity(CalvoVioActivity.class).setup().get();
        assertEquals("Switch to: Mode 1", summary(free, R.string.pref_charger_connected_key));
        assertEquals("When the battery is low, switch to: No change", summary(free, R.string.pref_battery_level_key));
        assertEquals("Settings of NORMAL", summary(free, R.string.pref_mode1_key));
        for (int key : new int[] { R.string.pref_mode2_key, R.string.pref_mode3_key, R.string.pref_security_lock_key,
                R.string.pref_security_password_key, R.string.pref_run_on_startup_key, R.string.pref_hide_icon_key })
            assertFalse(enabled(free, key));
        Host.clickPreference(free, R.string.pref_about_key);
        assertTrue(message().endsWith("Version: Free - 1.0"));
        Host.clickPreference(free, R.string.pref_how_to_start_key);
        assertEquals(text(R.string.instructions), message());

        SubscriptionSettings.activateProMode(context);
        final CalvoVioActivity pro = Robolectric.buildActivity(CalvoVioActivity.class).setup().get();
        assertTrue(enabled(pro, R.string.pref_mode2_key));
        final CheckBoxPreference lock = (CheckBoxPreference) pro.findPreference(text(R.string.pref_security_lock_key));
        Host.clickPreference(pro, R.string.pref_security_lock_key);
        assertFalse(lock.isChecked());
        assertEquals(text(R.string.empty_password), ShadowToast.getTextOfLatestToast());

        prefs.edit().putString(text(R.string.pref_security_password_key), "1234").commit();
        Host.clickPreference(pro, R.string.pref_security_lock_key);
        assertTrue(lock.isChecked());
        assertFalse(enabled(pro, R.string.pref_mode1_key));

        final EditTextPreference password = (EditTextPreference) pro.findPreference(text(R.string.pref_security_password_key));
        Host.clickPreference(pro, R.string.pref_security_password_key);
        password.getEditText().setText("");
        ((AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(lock.isChecked());
        assertFalse(prefs.getBoolean(text(R.string.pref_security_lock_key), true));
    }

    @Test
    public void mode1IntervalThroughThePicker()
    {
        assertEquals("00:10:00", setInterval(0, -10, 0));
        assertEquals("23:10:00", setInterval(-1, 0, 0));
        assertEquals("00:15:00", setInterval(1, -10, 0));
        assertEquals("00:25:00", setInterval(0, 0, 0, "25"));

        SubscriptionSettings.activateProMode(context);
        assertEquals("00:01:00", prefs.getString(text(R.string.pref_report_interval_key_mode1), null));
        assertEquals("00:00:30", setInterval(0, -1, 2));
        assertEquals("00:01:00", setInterval(0, 0, -3));
        assertEquals("00:00:40", setInterval(0, -1, 4));
    }

    @Test
    public void numberPickerRules()
    {
        final NumberPicker picker = new NumberPicker(context);
        picker.setRange(5, context.getResources().getStringArray(R.array.number_picker_seconds));
        picker.changeCurrent(-1);
        assertEquals(5, picker.getCurrent());
        picker.changeCurrent(6);
        assertEquals(0, picker.getCurrent());
        assertEquals(3, picker.parseValue("30"));
        assertEquals(7, picker.parseValue("7"));

        picker.findViewById(R.id.increment).performLongClick();
        Host.idle();
        assertEquals(1, picker.getCurrent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(picker.speed));
        assertEquals(2, picker.getCurrent());
        picker.cancelIncrement();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, picker.getCurrent());
    }

    private void quickMenuModeChange(boolean tracking)
    {
        prefs.edit().putBoolean(text(R.string.pref_enable_tracking_service_key), tracking).commit();
        final QuickMenuActivity menu = Robolectric.buildActivity(QuickMenuActivity.class).setup().get();
        assertEquals("Mode 1: NORMAL", summary(menu, R.string.pref_select_reporting_mode_key));
        Host.clickPreference(menu, R.string.pref_select_reporting_mode_key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        assertEquals("Mode 2: HIKING", summary(menu, R.string.pref_select_reporting_mode_key));
        assertEquals("Reporting every 00:05:00 by GPS and wireless networks, accuracy 25 m, GPS max worktime 1 min",
                ShadowToast.getTextOfLatestToast());
        assertEquals("3", prefs.getString(text(R.string.pref_select_reporting_mode_key), null));
    }

    @Test
    public void quickMenuModeChangeRestartsTrackingOnlyWhenOn()
    {
        SubscriptionSettings.activateProMode(context);
        quickMenuModeChange(false);
        assertNull(shadowOf(Host.app()).getNextStartedService());

        prefs.edit().remove(text(R.string.pref_select_reporting_mode_key)).commit();
        quickMenuModeChange(true);
        assertEquals(LocationService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(TrackingService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(TrackingService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void autoSwitchRestartsTracking()
    {
        SubscriptionSettings.activateProMode(context);
        prefs.edit().putBoolean(text(R.string.pref_enable_tracking_service_key), true).commit();
        final QuickMenuActivity menu = Robolectric.buildActivity(QuickMenuActivity.class).setup().get();
        Host.clickPreference(menu, R.string.pref_enable_auto_switch_key);
        assertFalse(prefs.getBoolean(text(R.string.pref_enable_auto_switch_key), true));
        assertEquals(TrackingService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void runOnStartup()
    {
        prefs.edit().putBoolean(text(R.string.pref_enable_tracking_service_key), true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(shadowOf(Host.app()).getNextStartedService());

        prefs.edit().putBoolean(text(R.string.pref_run_on_startup_key), true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertEquals(TrackingService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hideIcon()
    {
        final ComponentName launcher = new ComponentName(context, "hu.calvovio.HomeLauncher");
        final PackageManager packageManager = context.getPackageManager();
        prefs.edit().putBoolean(text(R.string.pref_hide_icon_key), true).commit();
        final ActivityController<HomeActivity> home = Host.launchHome();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(launcher));

        home.pause();
        prefs.edit().putBoolean(text(R.string.pref_hide_icon_key), false).commit();
        home.resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(launcher));
    }
}
