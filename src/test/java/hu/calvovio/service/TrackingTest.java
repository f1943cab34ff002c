package hu.calvovio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import hu.calvovio.Host;
import hu.calvovio.QuickMenuActivity;
import hu.calvovio.R;
import hu.calvovio.SubscriptionSettings;
import hu.calvovio.alerts.GpsReport;
import hu.calvovio.alerts.Message;
import hu.calvovio.alerts.MessageType;
import hu.calvovio.alerts.PacketType;
import hu.calvovio.alerts.ServerConnection;
import hu.calvovio.provider.SentenceContract;
import tracker.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest
{
    private TrackingServer server;

    @Before
    public void setUp()
    {
        Host.reset();
        Host.online(true);
    }

    @After
    public void tearDown() throws Exception
    {
        if (server != null)
            server.close();
    }

    private void startServer() throws Exception
    {
        server = TrackingServer.start(new TrackingServer(TrackingServer.PORT));
    }

    static Location fix(String provider, float accuracy, long time)
    {
        final Location location = new Location(provider);
        location.setLatitude(47.4979);
        location.setLongitude(19.0402);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private static void simulateGpsFix() throws Exception
    {
        final LocationManager locationManager = Host.app().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(fix("gps", 10f, System.currentTimeMillis()));
        Host.idle();
    }

    private static Duration reportInterval()
    {
        return Duration.ofMillis(TrackingService.getReportInterval(Host.app(),
                PreferenceManager.getDefaultSharedPreferences(Host.app())));
    }

    private static int count(String selection)
    {
        try (Cursor cursor = Host.app().getContentResolver().query(SentenceContract.CONTENT_URI, null, selection, null, null))
        {
            return cursor.getCount();
        }
    }

    @Test
    public void startedTrackingSendsReportOfGpsFix() throws Exception
    {
        startServer();
        TrackingService.startTracking(Host.app());
        Host.runStartedServices();
        Host.runStartedServices();
        simulateGpsFix();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        Host.await(() -> prefs.getBoolean("prefDeviceInfoSent", false));
        assertEquals(1, count("processed = 1"));
        assertEquals(2, server.received.size());
        final String[] login = server.received.get(0).split("\\|");
        assertEquals("login", login[4]);
        final String[] report = server.received.get(1).split("\\|");
        assertEquals("$$", report[0]);
        assertEquals("report", report[4]);
        assertEquals("EF1.0", report[2]);
        assertEquals("47.4979", report[8]);
        assertEquals("19.0402", report[7]);
        assertEquals("gps", report[12]);
        assertTrue(report[5].startsWith("man:"));
        assertNotNull(prefs.getString(Host.app().getString(R.string.pref_last_message_key), null));
    }

    @Test
    public void reportsQueuedWhileServerIsDownGoOutOnceItIsBack() throws Exception
    {
        TrackingService.startTracking(Host.app());
        Host.runStartedServices();
        Host.runStartedServices();
        simulateGpsFix();
        Host.runStartedServices();
        assertEquals(1, count("processed = 0"));

        startServer();
        shadowOf(Looper.getMainLooper()).idleFor(reportInterval());
        Host.runStartedServices();
        simulateGpsFix();

        Host.await(() -> count("processed = 1") == 2);
        assertEquals(3, server.received.size());
        assertEquals("login", server.received.get(0).split("\\|")[4]);
    }

    @Test
    public void timeoutWithNoFixSendsNothingAndSchedulesTheNextStart() throws Exception
    {
        startServer();
        TrackingService.startTracking(Host.app());
        Host.runStartedServices();
        Host.runStartedServices();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(118));
        Host.runStartedServices();
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals(0, count(null));

        shadowOf(Looper.getMainLooper()).idleFor(reportInterval());
        assertEquals(LocationService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void modeIsChosenFromStoredModeChargerAndBattery()
    {
        final Context context = Host.app();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(LocationService.isMode1(context, prefs));
        prefs.edit().putString(context.getString(R.string.pref_select_reporting_mode_key), "3").commit();
        assertTrue(LocationService.isMode2(context, prefs));
        assertEquals(300000L, TrackingService.getReportInterval(context, prefs));

        // Auto switch off: the charger changes nothing.
        prefs.edit().putString(context.getString(R.string.pref_charger_connected_key), LocationMode.MODE3.toString())
                .putString(context.getString(R.string.pref_battery_level_key), LocationMode.STOP.toString()).commit();
        TrackingService.charging = true;
        assertTrue(LocationService.isMode2(context, prefs));

        prefs.edit().putBoolean(context.getString(R.string.pref_enable_auto_switch_key), true).commit();
        assertTrue(LocationService.isMode3(context, prefs));
        assertFalse(LocationService.isMode2(context, prefs));
        assertFalse(LocationService.isStopMode(context, prefs));

        TrackingService.charging = false;
        TrackingService.batteryLevel = 20;
        assertTrue(LocationService.isMode2(context, prefs));
        assertFalse(LocationService.isStopMode(context, prefs));
        TrackingService.batteryLevel = 19;
        assertTrue(LocationService.isStopMode(context, prefs));
    }

    @Test
    public void gpsAccuracyRules()
    {
        final LocationService service = Robolectric.buildService(LocationService.class).get();
        final long now = System.currentTimeMillis();
        service.minAccuracy = 50f;
        assertTrue(LocationService.isBetterLocation(service, fix("gps", 50f, now), null));
        assertFalse(LocationService.isBetterLocation(service, fix("gps", 51f, now), null));
        assertFalse(LocationService.isBetterLocation(service, fix("gps", 0f, now), null));
        assertTrue(LocationService.isBetterLocation(service, fix("network", 5000f, now), null));
        assertFalse(LocationService.isBetterLocation(service, fix("network", 5001f, now), null));
        assertFalse(LocationService.isBetterLocation(service, fix("passive", 10f, now), null));

        final Location best = fix("gps", 10f, now);
        assertTrue(LocationService.isBetterLocation(service, fix("gps", 40f, now + 120001), best));
        assertFalse(LocationService.isBetterLocation(service, fix("gps", 5f, now - 120001), best));
        assertTrue(LocationService.isBetterLocation(service, fix("gps", 5f, now - 1000), best));
        assertTrue(LocationService.isBetterLocation(service, fix("gps", 45f, now + 1000), best));
        assertFalse(LocationService.isBetterLocation(service, fix("network", 45f, now + 1000), best));

        service.minAccuracy = 0f;
        assertFalse(LocationService.isBetterLocation(service, fix("gps", 5f, now), null));
    }

    private static void enqueueReport(String packageNumber)
    {
        final GpsReport report = new GpsReport();
        report.setPacketType(PacketType.EVENT);
        report.setType(MessageType.REPORT);
        report.setPackageNumber(packageNumber);
        ServerConnection.getInstance(Host.app()).enqueue(report);
    }

    /** Clicks a quick menu entry and its dialog's OK, then waits for the sending. */
    private static void confirm(QuickMenuActivity menu, int keyResource) throws InterruptedException
    {
        Host.clickPreference(menu, keyResource);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.finishBackgroundWork();
    }

    @Test
    public void sosAndCheckInFromTheQuickMenu() throws Exception
    {
        startServer();
        SubscriptionSettings.activateProMode(Host.app());
        enqueueReport("abcd");
        final QuickMenuActivity menu = Robolectric.buildActivity(QuickMenuActivity.class).setup().get();

        confirm(menu, R.string.pref_send_sos_key);
        assertEquals("SOS message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("sos", server.received.get(1).split("\\|")[4]);
        assertEquals("abcd", server.received.get(1).split("\\|")[3]);
        assertEquals(0, count("processed = 0"));

        // None unsent: the latest is sent again, renumbered.
        confirm(menu, R.string.pref_checkin_key);
        assertEquals("Check-in message sent", ShadowToast.getTextOfLatestToast());
        final String[] checkIn = server.received.get(2).split("\\|");
        assertEquals("check in", checkIn[4]);
        assertEquals("aaac", checkIn[3]);
    }

    @Test
    public void checkInIsReportedSentOnlyOnceTheServerAnswers() throws Exception
    {
        startServer();
        final QuickMenuActivity menu = Robolectric.buildActivity(QuickMenuActivity.class).setup().get();
        // Nothing recorded yet: nothing goes out.
        confirm(menu, R.string.pref_checkin_key);
        assertEquals(0, ShadowToast.shownToastCount());

        // The server restarts, dropping the connection without a reply: this check-in fails.
        enqueueReport("abcd");
        server.close();
        startServer();
        confirm(menu, R.string.pref_checkin_key);
        assertEquals(0, ShadowToast.shownToastCount());

        // The dropped connection was given up: the next check-in logs in again and goes out.
        confirm(menu, R.string.pref_checkin_key);
        assertEquals("Check-in message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("login", server.received.get(0).split("\\|")[4]);
        assertEquals("check in", server.received.get(1).split("\\|")[4]);
    }

    @Test
    public void packageNumberAdvancesAndCarries()
    {
        assertEquals("aaab", Message.nextPackageNumber("aaaa"));
        assertEquals("aaba", Message.nextPackageNumber("aaaz"));
        assertEquals("baaa", Message.nextPackageNumber("azzz"));
        assertEquals("aaaa", Message.nextPackageNumber("zzzz"));
    }

    @Test
    public void contentProviderByUri()
    {
        final ContentResolver resolver = Host.app().getContentResolver();
        final ContentValues values = new ContentValues();
        values.put("sentence", "$$|x|");
        values.put("processed", false);
        final Uri row = resolver.insert(SentenceContract.CONTENT_URI, values);
        resolver.insert(SentenceContract.CONTENT_URI, values);
        assertEquals(1, ContentUris.parseId(row));

        try (Cursor cursor = resolver.query(row, null, null, null, null))
        {
            assertTrue(cursor.moveToFirst());
            assertEquals("$$|x|", cursor.getString(cursor.getColumnIndex("sentence")));
            assertEquals(1, cursor.getCount());
        }
        final ContentValues processed = new ContentValues();
        processed.put("processed", true);
        assertEquals(1, resolver.update(row, processed, null, null));
        assertEquals(1, count("processed = 1"));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, count(null));
        assertEquals(1, resolver.delete(SentenceContract.CONTENT_URI, null, null));
        assertEquals(0, count(null));
    }

    @Test
    public void chargingServiceKeepsTheChargingState()
    {
        final ServiceController<ChargingService> charging = Robolectric.buildService(ChargingService.class).create();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2).putExtra("level", 15));
        Host.idle();
        assertTrue(TrackingService.charging);
        assertEquals(15, TrackingService.batteryLevel);
        charging.destroy();
    }

    @Test
    public void turningGpsAlwaysOnOffStopsTheLocationService()
    {
        final Context context = Host.app();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.pref_gps_always_on_key), true).commit();
        final LocationService service = Robolectric.buildService(LocationService.class).create().get();
        prefs.edit().putBoolean(context.getString(R.string.pref_gps_always_on_key), false).commit();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
