/*
 * Robolectric tests of the home screen, driven as a user would by clicks and dialog buttons. Every
 * test starts from Host.reset and an online network. click and press drain the main looper after
 * acting, so dialogs and started intents exist before the asserts. startedService and
 * startedActivity each take the next recorded intent from a queue, so every call uses one up and
 * null means nothing more was started. Password checks read the lock and password that lock
 * commits to the default preferences.
 */
package hu.calvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import hu.calvovio.service.LocationService;
import hu.calvovio.service.TrackingService;
import tracker.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
    private final Context context = Host.app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp()
    {
        // Clears the ServerConnection instance, the static battery fields and the service
        // controllers, which would otherwise carry over between tests in one process.
        Host.reset();
        // With a connection the start-up no-network dialog stays away, so launchHome finds the
        // licence dialog as the latest one.
        Host.online(true);
    }

    private static AlertDialog latest()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(HomeActivity home, int id)
    {
        home.findViewById(id).performClick();
        Host.idle();
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        Host.idle();
    }

    /**
     * Depth-first search in child order; returns the first match, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static CheckBox checkBox(Dialog dialog)
    {
        return find(dialog.getWindow().getDecorView(), CheckBox.class);
    }

    private void lock(String password)
    {
        prefs.edit().putBoolean(context.getString(R.string.pref_security_lock_key), true)
                .putString(context.getString(R.string.pref_security_password_key), password).commit();
    }

    private String startedService()
    {
        final Intent intent = shadowOf(Host.app()).getNextStartedService();
        // Null when the queue is empty; otherwise only the class name is kept, which is enough to
        // tell the services apart.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String startedActivity(HomeActivity home)
    {
        final Intent intent = shadowOf(home).getNextStartedActivity();
        // Takes the next recorded activity start, so two settings clicks need two calls.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private boolean tracking()
    {
        return prefs.getBoolean(context.getString(R.string.pref_enable_tracking_service_key), false);
    }

    @Test
    public void licenceAcceptAndExit()
    {
        // The device id can only be read with READ_PHONE_STATE granted; it is stored as "deviceId"
        // before the licence is answered.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        final HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("356938035643809", prefs.getString("deviceId", null));
        // Until the licence is accepted the start button is not in the layout at all, not just
        // hidden.
        assertNull(first.findViewById(R.id.btnStart));
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        // Declining closes the screen and stores no acceptance, so the next launch asks again.
        assertTrue(first.isFinishing());
        assertFalse(prefs.getBoolean("prefLicenseAccepted", false));

        final HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("prefLicenseAccepted", false));
        assertEquals(View.VISIBLE, second.findViewById(R.id.btnStart).getVisibility());

        // Accepted earlier, so the third launch shows the start button without any dialog being
        // pressed.
        final HomeActivity third = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, third.findViewById(R.id.btnStart).getVisibility());
    }

    @Test
    public void startWithoutLockThenStop()
    {
        // launchHome accepts the licence, so the screen is ready for the buttons.
        final HomeActivity home = Host.launchHome().get();
        click(home, R.id.btnStart);
        assertTrue(tracking());
        assertEquals(TrackingService.class.getName(), startedService());
        assertEquals(View.GONE, home.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnStop).getVisibility());

        click(home, R.id.btnStop);
        assertFalse(tracking());
        // Stopping records TrackingService first and then LocationService; the two calls take them
        // from the queue in that order.
        assertEquals(TrackingService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnStop).getVisibility());
    }

    @Test
    public void startWithLockAsksForThePassword()
    {
        lock("1234");
        final HomeActivity home = Host.launchHome().get();
        // Each showing starts empty, so an earlier entry, right or wrong, is never sent again.
        for (String typed : new String[] { "12", null })
        {
            startWithPassword(home, typed);
            assertEquals(context.getString(R.string.wrong_password), message(latest()));
            assertFalse(tracking());
        }
        startWithPassword(home, "1234");
        assertTrue(tracking());
        assertEquals(TrackingService.class.getName(), startedService());
        click(home, R.id.btnStop);
        // After a stop, Start asks again with an empty field, and OK alone is refused, so the
        // earlier correct entry is not reused.
        startWithPassword(home, null);
        assertEquals(context.getString(R.string.wrong_password), message(latest()));
        assertFalse(tracking());
    }

    /** Presses Start, finds the password field empty, types into it (when given) and presses OK. */
    private void startWithPassword(HomeActivity home, String typed)
    {
        click(home, R.id.btnStart);
        final EditText password = (EditText) home.passwordDialog.findViewById(R.id.etPassword);
        // Checks at every showing that the field starts empty.
        assertEquals("", password.getText().toString());
        if (typed != null)
            password.setText(typed);
        // home.passwordDialog is read after the click, so it is the dialog shown for this press.
        press(home.passwordDialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void startIsBlockedWhileLocationIsOff()
    {
        final LocationManager locationManager = context.getSystemService(LocationManager.class);
        // Both providers off; the test expects that to block the start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final HomeActivity home = Host.launchHome().get();
        click(home, R.id.btnStart);
        assertEquals(context.getString(R.string.start_blocked), message(latest()));
        assertFalse(tracking());
        // Blocked before any service was started.
        assertNull(startedService());
    }

    @Test
    public void statusIsRefreshed()
    {
        final HomeActivity home = Host.launchHome().get();
        assertEquals("Tracking: off", ((TextView) home.findViewById(R.id.tvTrackingStatus)).getText().toString());
        assertEquals("Mode: NORMAL", ((TextView) home.findViewById(R.id.tvMode)).getText().toString());
        // The test expects mode "4" to show the name stored under the mode-3 rename key, in upper
        // case, on the next refresh.
        prefs.edit().putBoolean(context.getString(R.string.pref_enable_tracking_service_key), true)
                .putString(context.getString(R.string.pref_select_reporting_mode_key), "4")
                .putString(context.getString(R.string.pref_rename_mode3_key), "Night")
                .putString("prefLastMessage", "2026.12.16 - 10:00:00").commit();
        // Moves the looper clock on by 5 s; the screen shows the new values only after a refresh
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Tracking: on", ((TextView) home.findViewById(R.id.tvTrackingStatus)).getText().toString());
        assertEquals("Mode: NIGHT", ((TextView) home.findViewById(R.id.tvMode)).getText().toString());
        assertEquals("Last message: 2026.12.16 - 10:00:00",
                ((TextView) home.findViewById(R.id.tvLastMessage)).getText().toString());
    }

    @Test
    public void subscriptionCheckWithAFreeAnswerKeepsFreeMode() throws Exception
    {
        try (TrackingServer server = TrackingServer.start(new TrackingServer(TrackingServer.PORT)))
        {
            final HomeActivity home = Host.launchHome().get();
            click(home, R.id.btnUpgrade);
            // The server's answer arrives on another thread, so the test polls for the toast,
            // draining the looper for up to 20 s.
            Host.await(() -> "FREE mode is active".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(context.getString(R.string.subscription_unchanged), message(latest()));
            // The split takes a regex, so the bar is escaped. The fifth field of the first message
            // the server got must be "login", as in "a|b|c|d|login".
            assertEquals("login", server.received.get(0).split("\\|")[4]);
            assertTrue(SubscriptionSettings.isFreeMode(context));
            assertEquals(View.VISIBLE, home.findViewById(R.id.btnUpgrade).getVisibility());
            assertFalse(tracking());
            assertNull(startedService());
        }
    }

    @Test
    public void settingsAreBehindTheLock()
    {
        final HomeActivity home = Host.launchHome().get();
        // Without a lock, Settings opens CalvoVioActivity directly.
        click(home, R.id.btnSettings);
        assertEquals(CalvoVioActivity.class.getName(), startedActivity(home));

        lock("1234");
        click(home, R.id.btnSettings);
        ((EditText) home.secondPasswordDialog.findViewById(R.id.etPassword)).setText("4321");
        press(home.secondPasswordDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.wrong_password), message(latest()));
        assertNull(startedActivity(home));
        click(home, R.id.btnSettings);
        ((EditText) home.secondPasswordDialog.findViewById(R.id.etPassword)).setText("1234");
        press(home.secondPasswordDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(CalvoVioActivity.class.getName(), startedActivity(home));
        // A correct entry before does not carry over: OK with the field as shown is refused.
        click(home, R.id.btnSettings);
        press(home.secondPasswordDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.wrong_password), message(latest()));
        assertNull(startedActivity(home));
    }

    @Test
    public void startUpDialogs()
    {
        // Offline and with GPS off, so both the network dialog and the GPS warning are due at
        // start.
        Host.online(false);
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.launchHome();
        final AlertDialog noNetwork = latest();
        assertEquals(context.getString(R.string.no_network), message(noNetwork));

        Host.online(true);
        // Back online before OK; the next dialog is then the instructions.
        press(noNetwork, AlertDialog.BUTTON_POSITIVE);
        final AlertDialog instructions = latest();
        assertEquals(context.getString(R.string.instructions), message(instructions));
        // Unchecking writes the preference at once, without any dialog button being pressed.
        checkBox(instructions).setChecked(false);
        assertFalse(prefs.getBoolean("prefShowInstructionsAtStart", true));
        // The GPS warning is not the latest dialog, so it is picked by its position in the list of
        // shown dialogs.
        final AlertDialog gpsWarning = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(2);
        assertEquals(context.getString(R.string.gps_off), message(gpsWarning));
        checkBox(gpsWarning).setChecked(false);
        assertFalse(prefs.getBoolean("prefShowWarningsAtStart", true));

        final int shown = ShadowAlertDialog.getShownDialogs().size();
        // Licence accepted, instructions and warnings turned off, and online again, so a new
        // launch adds no dialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void helpShowsTheInstructions()
    {
        // Turned off at start, yet Help still shows the instructions, with the box reflecting the
        // stored false.
        prefs.edit().putBoolean("prefShowInstructionsAtStart", false).commit();
        final HomeActivity home = Host.launchHome().get();
        click(home, R.id.btnHelp);
        assertEquals(context.getString(R.string.instructions), message(latest()));
        assertFalse(checkBox(latest()).isChecked());
    }

    @Test
    public void quickMenuAndRateAndShareOpen()
    {
        final HomeActivity home = Host.launchHome().get();
        click(home, R.id.btnQuickMenu);
        assertEquals(QuickMenuActivity.class.getName(), startedActivity(home));
        click(home, R.id.btnRateAndShare);
        assertEquals(RateAndShareActivity.class.getName(), startedActivity(home));

        // Built directly, because the click only records the intent and does not create the
        // activity.
        final RateAndShareActivity rateAndShare = Robolectric.buildActivity(RateAndShareActivity.class).setup().get();
        assertEquals(Intent.ACTION_VIEW, rateAndShare.findPreference("prefRate").getIntent().getAction());
        assertEquals(context.getString(R.string.share_text),
                rateAndShare.findPreference("prefShare").getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }
}
