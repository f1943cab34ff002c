/*
 * Keeps tracking going as a started, never bound service. onCreate registers a receiver for
 * "hu.calvovio.LOCATION_CHANGED" and starts ChargingService and LocationService. Each broadcast
 * passes its location and satellite count to report. When there is a fix, report builds a
 * GpsReport, queues it on the shared ServerConnection and sends it. Either way it posts
 * locationStarter to start LocationService again after the current mode's report interval. The
 * loop is broadcast, report, delay, start, broadcast, and it ends only when onDestroy cancels the
 * pending start and stops both services.
 */
package hu.calvovio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import hu.calvovio.Mode1Activity;
import hu.calvovio.R;
import hu.calvovio.SubscriptionSettings;
import hu.calvovio.TimePreference;
import hu.calvovio.alerts.GpsReport;
import hu.calvovio.alerts.LocationProvider;
import hu.calvovio.alerts.MessageType;
import hu.calvovio.alerts.PacketType;
import hu.calvovio.alerts.ServerConnection;
import hu.calvovio.provider.PackageNoStore;

/**
 * Runs while tracking is on: keeps ChargingService running, starts LocationService at once and
 * again one report interval after each result, and sends each location it broadcasts to the
 * server.
 */
public class TrackingService extends Service {

    static final String TAG = TrackingService.class.getSimpleName();

    /** Written by the battery receivers. */
    public static boolean charging;
    /** Counts as full until a battery broadcast arrives, so auto switch sees no low battery. */
    public static int batteryLevel = 100;

    /**
     * Created on the thread that constructs the service, which for an Android service is the main
     * thread, so locationStarter runs there.
     */
    private final Handler handler = new Handler();

    /**
     * A single instance, so that removeCallbacks in onDestroy can cancel exactly what report
     * posted.
     */
    private final Runnable locationStarter = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(TrackingService.this, LocationService.class));
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing satCount extra reads as 0. A missing location extra reads as null, which
            // report treats as no fix but still reschedules.
            report((Location) intent.getParcelableExtra("location"), intent.getIntExtra("satCount", 0));
        }
    };

    /**
     * The active mode's report interval in milliseconds.
     */
    public static long getReportInterval(Context context, SharedPreferences prefs) {
        // Each mode has its own preference key and its own default string. The chosen string is
        // parsed to seconds and scaled by 1000L, so the multiplication happens in long; a parsed
        // 300 gives 300000 ms.
        final String key;
        final String defaultInterval;
        if (LocationService.isMode1(context, prefs)) {
            key = context.getString(R.string.pref_report_interval_key_mode1);
            defaultInterval = Mode1Activity.getDefaultReportInterval(context);
        } else if (LocationService.isMode2(context, prefs)) {
            key = context.getString(R.string.pref_report_interval_key_mode2);
            defaultInterval = context.getString(R.string.default_report_interval_mode2);
        } else if (LocationService.isMode3(context, prefs)) {
            key = context.getString(R.string.pref_report_interval_key_mode3);
            defaultInterval = context.getString(R.string.default_report_interval_mode3);
        } else {
            // No mode matched, so no preference is read: the fallback string serves as both the
            // value and the default.
            final String fallback = Mode1Activity.getFallbackReportInterval(context);
            return TimePreference.parseDuration(fallback, fallback) * 1000L;
        }
        // The mode's default is used twice: when the key is absent, and as parseDuration's second
        // argument, as in the fallback branch.
        return TimePreference.parseDuration(prefs.getString(key, defaultInterval), defaultInterval) * 1000L;
    }

    public static void startTracking(Context context) {
        // commit writes synchronously, so the flag is already stored when the service is asked to
        // start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_enable_tracking_service_key), true).commit();
        context.startService(new Intent(context, TrackingService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before LocationService is started below, so the receiver is in place before
        // that service can broadcast.
        registerReceiver(locationReceiver, new IntentFilter("hu.calvovio.LOCATION_CHANGED"));
        startService(new Intent(this, ChargingService.class));
        // The first location request starts at once; every later one comes from locationStarter
        // after a report.
        startService(new Intent(this, LocationService.class));
        Log.d(TAG, "TrackingService started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled first; a start still pending could otherwise restart LocationService after the
        // stopService below.
        handler.removeCallbacks(locationStarter);
        unregisterReceiver(locationReceiver);
        stopService(new Intent(this, LocationService.class));
        stopService(new Intent(this, ChargingService.class));
        Log.d(TAG, "TrackingService stopped");
    }

    /**
     * Sends a fix to the server (nothing without one) and schedules the next one.
     */
    void report(Location location, int satCount) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (location != null) {
            // Connected first, so that the login takes its package number before the report.
            final ServerConnection connection = ServerConnection.getInstance(this);
            connection.advancePackageNumber();
            final String packageNumber = new PackageNoStore(this).getPackageNo();

            final GpsReport report = new GpsReport();
            report.setPacketType(PacketType.EVENT);
            report.setType(MessageType.REPORT);
            report.setDeviceId(prefs.getString(getString(R.string.pref_device_id_key), ""));
            report.setSessionKey(SubscriptionSettings.getVersionLabel(this, false));
            report.setPackageNumber(packageNumber);
            // Location time is in milliseconds; integer division gives whole seconds, e.g.
            // 1700000000123 becomes 1700000000.
            report.setTime(location.getTime() / 1000);
            report.setLatitude(location.getLatitude());
            report.setLongitude(location.getLongitude());
            report.setSpeed(location.getSpeed());
            report.setAccuracy(location.getAccuracy());
            report.setBearing(location.getBearing());
            // getAltitude returns a double; the report field takes a float, so precision may be
            // lost.
            report.setAltitude((float) location.getAltitude());
            report.setProvider(LocationProvider.fromName(location.getProvider()));
            report.setSatellites(satCount);
            // Whatever the battery receivers last wrote, or 100 if no battery broadcast has come
            // yet.
            report.setBatteryLevel(batteryLevel);

            // Queued before sendPending, so this report is among the pending ones sent.
            connection.enqueue(report);
            connection.sendPending(true, MessageType.REPORT);
        }
        // Rescheduled even without a fix, so a missing location does not end the loop. The
        // interval is read again each round, so a change of mode or setting applies from the next
        // report.
        handler.postDelayed(locationStarter, getReportInterval(this, prefs));
    }
}
