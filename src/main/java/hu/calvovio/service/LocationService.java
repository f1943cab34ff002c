/*
 * Runs one location-fix attempt per start. onCreate reads the charging flag and battery level that
 * TrackingService keeps in static fields and combines them with preferences to choose stop mode or
 * one of three modes. It then loads that mode's accuracy limit, provider choice, maximum work time
 * and reporting interval. Next it requests network and/or GPS updates into a listener built with
 * this service, and posts either a timeout task or an interval task. isBetterLocation filters
 * fixes against minAccuracy. broadcastLocation sends a fix with the satellite count and stops the
 * service, and onDestroy removes the listeners and any pending tasks.
 */
package hu.calvovio.service;

import app.log.Logger;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Iterator;

import hu.calvovio.CorvusApplication;
import hu.calvovio.Mode1Activity;
import hu.calvovio.R;

public class LocationService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener, GpsStatus.Listener {

    static final String TAG = LocationService.class.getSimpleName();
    private static boolean DEBUG = false;

    Location lastLocation;
    Location previousLocation;
    /**
     * Maximum accepted GPS accuracy radius. Left at 0, it makes isBetterLocation reject every GPS
     * fix.
     */
    float minAccuracy;
    boolean onlyWireless;
    boolean wirelessIfNoGps;
    /**
     * Milliseconds, because the preference holds seconds and is multiplied by 1000. A value of 0
     * selects the interval task instead of the timeout task.
     */
    int maxWorkTime;
    long reportingInterval;

    /**
     * Number of satellites in the last satellite-status event, written in onGpsStatusChanged and
     * read by broadcastLocation.
     */
    int satCount;

    private LocationManager locationManager;
    /**
     * Both handlers are created with the service instance, so their tasks run on the thread that
     * constructed it.
     */
    private Handler maxWorkHandler = new Handler();
    Handler intervalHandler = new Handler();

    Logger logger;

    private LocationListener locationListener = new GpsLocationListener(this);
    private Runnable maxWorkTask = null;
    private Runnable intervalTask = null;

    /**
     * Broadcasts the location together with the satellite count, then stops the service.
     */
    static void broadcastLocation(LocationService service, Location location) {
        Intent intent = new Intent("hu.calvovio.LOCATION_CHANGED");
        intent.putExtra("location", location);
        intent.putExtra("satCount", service.satCount);
        // Request code 0 and flags 0. A cancelled intent is only printed, and the service still
        // stops afterwards, so each start reports at most one fix.
        PendingIntent broadcast = PendingIntent.getBroadcast(service, 0, intent, 0);
        try {
            broadcast.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        service.stopSelf();
        broadcast.cancel();
    }

    private static boolean isBatteryLow() {
        // The threshold is strict: a level of 19 counts as low and 20 does not.
        return TrackingService.batteryLevel < 20;
    }

    private static boolean isAutoSwitchEvent(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;

        // Reduces to enabled && (charging || batteryLow). For example, not charging at 50% gives
        // false.
        return isAutoSwitchEnabled(context, prefs) && ((!isCharging && isBatteryLow()) || isCharging);
    }

    static boolean isAutoSwitchEnabled(Context context,
            SharedPreferences prefs) {
        return prefs.getBoolean(
                context.getString(R.string.pref_enable_auto_switch_key), false);
    }

    public static boolean isChargingAutoSwitch(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;

        // True when auto switch is enabled, the device is charging and the charger preference
        // holds anything other than NONE, STOP included.
        return isAutoSwitchEnabled(context, prefs) && isCharging
                && !LocationMode.NONE.toString().equals(prefs.getString(
                        context.getString(R.string.pref_charger_connected_key),
                        LocationMode.NONE.toString()));
    }

    public static boolean isBatteryAutoSwitch(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;
        boolean isBatteryLow = isBatteryLow();

        // Same test for the low-battery preference, applied only while the device is not charging.
        return isAutoSwitchEnabled(context, prefs) && !isCharging && isBatteryLow
                && !LocationMode.NONE.toString().equals(prefs.getString(
                        context.getString(R.string.pref_battery_level_key),
                        LocationMode.NONE.toString()));
    }

    private static boolean isMode1InAutoSwitch(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;
        boolean isAutoSwitchEvent = isAutoSwitchEvent(context, prefs);

        boolean isChargerConnectedInMode1 = LocationMode.MODE1.toString().equals(prefs.getString(
                context.getString(R.string.pref_charger_connected_key),
                LocationMode.NONE.toString()));

        boolean isBatteryLow = isBatteryLow();

        boolean isLowBatteryInMode1 = LocationMode.MODE1.toString().equals(prefs.getString(
                context.getString(R.string.pref_battery_level_key),
                LocationMode.NONE.toString()));

        boolean result = false;
        // While charging, only the charger preference counts, even if the battery is also low. For
        // example, charging at 10% with charger=MODE2 and battery=MODE1 makes this false and
        // isMode2InAutoSwitch true.
        if(isAutoSwitchEvent) {
            if( (isCharging && isChargerConnectedInMode1) || (!isCharging && isBatteryLow && isLowBatteryInMode1)) {
                result = true;
            }
        }

        if(DEBUG) {
            Log.d(TAG, "isMode1InAutoSwitch - charging: " + isCharging
                    + ", autoSwitchEvent: " + isAutoSwitchEvent
                    + ", chargerConnectedInMode1: " + isChargerConnectedInMode1
                    + ", batteryLow: " + isBatteryLow
                    + ", lowBatteryInMode1: " + isLowBatteryInMode1
                    + ", result: " + result);
        }

        return result;
    }

    private static boolean isMode2InAutoSwitch(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;
        boolean isAutoSwitchEvent = isAutoSwitchEvent(context, prefs);

        boolean isChargerConnectedInMode2 = LocationMode.MODE2.toString().equals(prefs.getString(
                context.getString(R.string.pref_charger_connected_key),
                LocationMode.NONE.toString()));

        boolean isBatteryLow = isBatteryLow();

        boolean isLowBatteryInMode2 = LocationMode.MODE2.toString().equals(prefs.getString(
                context.getString(R.string.pref_battery_level_key),
                LocationMode.NONE.toString()));

        boolean result = false;
        // Same rule as for MODE1: while charging only the charger preference matters, and
        // otherwise only the low-battery preference does.
        if(isAutoSwitchEvent) {
            if( (isCharging && isChargerConnectedInMode2) || (!isCharging && isBatteryLow && isLowBatteryInMode2)) {
                result = true;
            }
        }

        if(DEBUG) {
            Log.d(TAG, "isMode2InAutoSwitch - charging: " + isCharging
                    + ", autoSwitchEvent: " + isAutoSwitchEvent
                    + ", chargerConnectedInMode2: " + isChargerConnectedInMode2
                    + ", batteryLow: " + isBatteryLow
                    + ", lowBatteryInMode2: " + isLowBatteryInMode2
                    + ", result: " + result);
        }

        return result;
    }

    private static boolean isMode3InAutoSwitch(Context context,
            SharedPreferences prefs) {
        boolean isCharging = TrackingService.charging;
        boolean isAutoSwitchEvent = isAutoSwitchEvent(context, prefs);

        boolean isChargerConnectedInMode3 = LocationMode.MODE3.toString().equals(prefs.getString(
                context.getString(R.string.pref_charger_connected_key),
                LocationMode.NONE.toString()));
        boolean isBatteryLow = isBatteryLow();

        boolean isLowBatteryInMode3 = LocationMode.MODE3.toString().equals(prefs.getString(
                context.getString(R.string.pref_battery_level_key),
                LocationMode.NONE.toString()));

        boolean result = false;
        // Same rule as the MODE1 and MODE2 checks, applied to MODE3.
        if(isAutoSwitchEvent) {
            if( (isCharging && isChargerConnectedInMode3) || (!isCharging && isBatteryLow && isLowBatteryInMode3)) {
                result = true;
            }
        }

        if(DEBUG) {
            Log.d(TAG, "isMode3InAutoSwitch - charging: " + isCharging
                    + ", autoSwitchEvent: " + isAutoSwitchEvent
                    + ", chargerConnectedInMode3: " + isChargerConnectedInMode3
                    + ", batteryLow: " + isBatteryLow
                    + ", lowBatteryInMode3: " + isLowBatteryInMode3
                    + ", result: " + result);
        }

        return result;
    }

    public static boolean isMode1(Context context, SharedPreferences prefs) {
        boolean isMode1InAutoSwitch = isMode1InAutoSwitch(context, prefs);
        boolean isMode2InAutoSwitch = isMode2InAutoSwitch(context, prefs);
        boolean isMode3InAutoSwitch = isMode3InAutoSwitch(context, prefs);

        // The manual selection value "2" stands for this mode, and it is also the default, so with
        // no stored selection and no auto switch, MODE1 applies.
        boolean isMode1Selected = "2".equals(prefs.getString(
                context.getString(R.string.pref_select_reporting_mode_key),
                "2"));

        boolean result = false;
        // An auto-switch mode wins over the manual selection. At most one ...InAutoSwitch can be
        // true, because each trigger preference holds a single value and the charging flag picks
        // one trigger. The selection values "2", "3" and "4" also differ, so at most one of
        // isMode1, isMode2 and isMode3 returns true.
        if(isMode1InAutoSwitch || (!isMode2InAutoSwitch && !isMode3InAutoSwitch && isMode1Selected)) {
            result = true;
        }

        if(DEBUG) {
            Log.d(TAG, "isMode1 - mode1InAutoSwitch: " + isMode1InAutoSwitch
                    + ", mode2InAutoSwitch: " + isMode2InAutoSwitch
                    + ", mode3InAutoSwitch: " + isMode3InAutoSwitch
                    + ", result: " + result);
        }

        return result;
    }

    public static boolean isMode2(Context context, SharedPreferences prefs) {
        boolean isMode1InAutoSwitch = isMode1InAutoSwitch(context, prefs);
        boolean isMode2InAutoSwitch = isMode2InAutoSwitch(context, prefs);
        boolean isMode3InAutoSwitch = isMode3InAutoSwitch(context, prefs);

        // Selection value "3". If the stored selection is not "2", "3" or "4" and no auto switch
        // applies, none of the three mode predicates is true.
        boolean isMode2Selected = "3".equals(prefs.getString(
                context.getString(R.string.pref_select_reporting_mode_key),
                "2"));

        boolean result = false;
        if(isMode2InAutoSwitch || (!isMode1InAutoSwitch && !isMode3InAutoSwitch && isMode2Selected)) {
            result = true;
        }

        if(DEBUG) {
            Log.d(TAG, "isMode2 - mode1InAutoSwitch: " + isMode1InAutoSwitch
                    + ", mode2InAutoSwitch: " + isMode2InAutoSwitch
                    + ", mode3InAutoSwitch: " + isMode3InAutoSwitch
                    + ", result: " + result);
        }

        return result;
    }

    public static boolean isMode3(Context context, SharedPreferences prefs) {
        boolean isMode1InAutoSwitch = isMode1InAutoSwitch(context, prefs);
        boolean isMode2InAutoSwitch = isMode2InAutoSwitch(context, prefs);
        boolean isMode3InAutoSwitch = isMode3InAutoSwitch(context, prefs);

        // Selection value "4" for MODE3.
        boolean isMode3Selected = "4".equals(prefs.getString(
                context.getString(R.string.pref_select_reporting_mode_key),
                "2"));

        boolean result = false;
        if(isMode3InAutoSwitch || (!isMode1InAutoSwitch && !isMode2InAutoSwitch && isMode3Selected)) {
            result = true;
        }

        if(DEBUG) {
            Log.d(TAG, "isMode3 - mode1InAutoSwitch: " + isMode1InAutoSwitch
                    + ", mode2InAutoSwitch: " + isMode2InAutoSwitch
                    + ", mode3InAutoSwitch: " + isMode3InAutoSwitch
                    + ", result: " + result);
        }

        return result;
    }

    public static boolean isStopMode(Context context, SharedPreferences prefs) {
        boolean isStopMode = false;

        if(isAutoSwitchEnabled(context, prefs)) {
            boolean isBatteryLow = isBatteryLow();
            boolean isCharging = TrackingService.charging;

            isStopMode = isStopRequested(context, prefs, isBatteryLow, isCharging);
        }

        return isStopMode;
    }

    private static boolean isStopRequested(Context context,
            SharedPreferences prefs, boolean isBatteryLow, boolean isCharging) {
        boolean isStopRequested = false;

        if(isAutoSwitchEnabled(context, prefs)) {
            String batteryLevelState = prefs.getString(
                    context.getString(R.string.pref_battery_level_key),
                    LocationMode.NONE.toString());

            String chargerState = prefs.getString(
                    context.getString(R.string.pref_charger_connected_key),
                    LocationMode.NONE.toString());

            // Unlike the mode predicates, the two triggers are tested independently. For example,
            // charging at 10% with battery=STOP and charger=MODE1 still requests stop.
            if((isBatteryLow && LocationMode.STOP.toString().equals(batteryLevelState)) ||
                    (isCharging && LocationMode.STOP.toString().equals(chargerState))) {
                isStopRequested = true;
            }
        }

        return isStopRequested;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application's logger, which receives the same messages as logcat below.
        this.logger = CorvusApplication.getLogger();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is unregistered in onDestroy, which keeps registration and removal paired.
        prefs.registerOnSharedPreferenceChangeListener(this);

        boolean isBatteryLow = isBatteryLow();
        boolean isCharging = TrackingService.charging;

        // In stop mode only network updates are requested, and minAccuracy, maxWorkTime and
        // reportingInterval keep their default of zero.
        if(isStopRequested(this, prefs, isBatteryLow, isCharging)) {
            onlyWireless = true;

            Log.d(TAG, "Starting application in STOP mode. isCharging: " + isCharging
                    + ", isBatteryLow: " + isBatteryLow);
            logger.log("Starting application in STOP mode. isCharging: " + isCharging
                    + ", isBatteryLow: " + isBatteryLow);
        } else {
            // If no mode predicate is true, the fields also stay zero and onlyWireless stays
            // false, so GPS is requested with minAccuracy 0, which means no GPS fix passes
            // isBetterLocation.
            if(isMode1(this, prefs)) {
                // Each value is read as a string preference and parsed, so a non-numeric stored
                // value throws out of onCreate. For the positioning method, 2 means network only,
                // 3 means network plus GPS, and any other value means GPS only.
                minAccuracy = Float.valueOf(prefs.getString(getString(R.string.pref_gps_location_accuracy_key_mode1),
                        String.valueOf(getResources().getInteger(R.integer.default_gps_location_accuracy_mode1))));
                onlyWireless = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode1),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode1)))) == 2;
                wirelessIfNoGps = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode1),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode1)))) == 3;

                // The preference is in seconds, for example "60" becomes 60000 ms. MODE1's default
                // comes from Mode1Activity, while MODE2 and MODE3 take theirs from resources.
                maxWorkTime = Integer.valueOf(prefs.getString(getString(R.string.pref_gps_max_worktime_key_mode1),
                        String.valueOf(Mode1Activity.getDefaultMaxWorktime(this)))) * 1000;

                reportingInterval = TrackingService.getReportInterval(this, prefs);

                Log.d(TAG, "Starting application in MODE1");
                logger.log("Starting application in MODE1");
            } else if(isMode2(this, prefs)) {
                minAccuracy = Float.valueOf(prefs.getString(getString(R.string.pref_gps_location_accuracy_key_mode2),
                        String.valueOf(getResources().getInteger(R.integer.default_gps_location_accuracy_mode2))));
                onlyWireless = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode2),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode2)))) == 2;
                wirelessIfNoGps = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode2),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode2)))) == 3;

                maxWorkTime = Integer.valueOf(prefs.getString(getString(R.string.pref_gps_max_worktime_key_mode2),
                        String.valueOf(getResources().getInteger(R.integer.default_gps_max_worktime_mode2)))) * 1000;

                reportingInterval = TrackingService.getReportInterval(this, prefs);

                Log.d(TAG, "Starting application in MODE2");
                logger.log("Starting application in MODE2");
            } else if(isMode3(this, prefs)) {
                minAccuracy = Float.valueOf(prefs.getString(getString(R.string.pref_gps_location_accuracy_key_mode3),
                        String.valueOf(getResources().getInteger(R.integer.default_gps_location_accuracy_mode3))));
                onlyWireless = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode3),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode3)))) == 2;
                wirelessIfNoGps = Integer.parseInt(prefs.getString(getString(R.string.pref_positioning_method_key_mode3),
                        String.valueOf(getResources().getInteger(R.integer.default_positioning_method_mode3)))) == 3;

                maxWorkTime = Integer.valueOf(prefs.getString(getString(R.string.pref_gps_max_worktime_key_mode3),
                        String.valueOf(getResources().getInteger(R.integer.default_gps_max_worktime_mode3)))) * 1000;

                reportingInterval = TrackingService.getReportInterval(this, prefs);

                Log.d(TAG, "Starting application in MODE3");
                logger.log("Starting application in MODE3");
            }
        }

        Log.d(TAG, "minGpsAccuracy: " + minAccuracy);
        logger.log("minGpsAccuracy: " + minAccuracy);

        Log.d(TAG, "onlyWireless: " + onlyWireless);
        logger.log("onlyWireless: " + onlyWireless);

        Log.d(TAG, "wirelessIfNoGps: " + wirelessIfNoGps);
        logger.log("wirelessIfNoGps: " + wirelessIfNoGps);

        Log.d(TAG, "maxWorkTime: " + maxWorkTime);
        logger.log("maxWorkTime: " + maxWorkTime);

        Log.d(TAG, "reportingInterval: " + reportingInterval);
        logger.log("reportingInterval: " + reportingInterval);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (onlyWireless) {
            // Network fixes are requested at a 2000 ms minimum interval with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 0.0F, locationListener);
        } else {
            if(wirelessIfNoGps) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 0.0F, locationListener);
            }

            // The satellite-status listener is added only when GPS is requested. onDestroy removes
            // it in every case.
            locationManager.addGpsStatusListener(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L,
                    0.0F, locationListener);
        }
        maxWorkTask = new GpsTimeoutTask(this);
        intervalTask = new ReportIntervalTask(this);

        if(maxWorkTime > 0) {
            // Fires 2 s before the work limit, for example 58000 ms for a 60000 ms limit.
            maxWorkHandler.postDelayed(maxWorkTask, maxWorkTime - 2000);
        } else {
            // With no work limit, the interval task is posted 2 s before the reporting interval
            // elapses.
            intervalHandler.postDelayed(intervalTask, reportingInterval - 2000L);
        }

        Log.d(TAG, "Location Service started...");
        logger.log("Location Service started...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        // Clearing the manager also makes onGpsStatusChanged return early for status events that
        // arrive after teardown.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(this);
            this.locationManager = null;
        }

        if(maxWorkTask != null) {
            maxWorkHandler.removeCallbacks(maxWorkTask);
        }

        if(intervalTask != null) {
            intervalHandler.removeCallbacks(intervalTask);
        }

        Log.d(TAG, "Location Service stopped...");
        logger.log("Location Service stopped...");
    }

    /**
     * Decides whether the new location is acceptable and better than the current best one,
     * based on its accuracy, age and provider.
     */
    static boolean isBetterLocation(LocationService service, Location location, Location currentBestLocation) {
        boolean isAccurateEnough;
        // A GPS fix must be within minAccuracy, which must be nonzero. For example, with
        // minAccuracy 50 a 30 m fix passes and an 80 m fix fails. Network fixes must be within
        // 5000 m. Any other provider is rejected.
        if ("gps".equals(location.getProvider())) {
            isAccurateEnough = service.minAccuracy != 0.0F && location.getAccuracy() <= service.minAccuracy;
        } else if ("network".equals(location.getProvider())) {
            isAccurateEnough = location.getAccuracy() <= 5000.0F;
        } else {
            isAccurateEnough = false;
        }

        // An accuracy of 0 means the fix reports no accuracy, so such a fix is rejected.
        if (location.getAccuracy() != 0.0 && isAccurateEnough) {
            if (currentBestLocation == null) {
                return true;
            }

            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Two minutes expressed in milliseconds. A fix more than 120000 ms newer than the
            // current best is accepted whatever its accuracy.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0L;

            if (isSignificantlyNewer) {
                return true;
            }

            if (!isSignificantlyOlder) {
                // The accuracy difference is cut to whole metres, so a 0.9 m worse fix counts as
                // equally accurate.
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                String provider = location.getProvider();
                String currentProvider = currentBestLocation.getProvider();
                boolean isFromSameProvider = provider == null ? currentProvider == null : provider.equals(currentProvider);

                // Example: a fix 30 s newer from the same provider is accepted at 150 m worse but
                // rejected at 250 m worse. A fix 30 s older but more accurate is accepted.
                if (isMoreAccurate || (isNewer && !isLessAccurate)
                        || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (GpsStatus.GPS_EVENT_SATELLITE_STATUS == event) {
            int satsInView = 0;
            if (locationManager == null) {
                return;
            }

            // Counts every satellite in the status, not only those used in a fix.
            Iterator<GpsSatellite> sats = locationManager.getGpsStatus(null).getSatellites().iterator();

            while (sats.hasNext()) {
                sats.next();
                satsInView++;
            }
            // Written under the service's monitor, while broadcastLocation reads it without
            // locking.
            synchronized (this) {
                satCount = satsInView;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Stops the service as soon as the always-on preference is switched off. Turning it on, or
        // changing any other key, has no effect.
        if (key.equals(getText(R.string.pref_gps_always_on_key)) &&
                !sharedPreferences.getBoolean(getString(R.string.pref_gps_always_on_key), false)) {
            stopSelf();
        }
    }
}
