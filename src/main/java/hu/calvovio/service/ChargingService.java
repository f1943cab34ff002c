/*
 * Keeps a HomeBatteryReceiver registered for battery-changed broadcasts for as long as the service
 * exists. It registers the receiver in onCreate and unregisters it in onDestroy. Binding is not
 * supported.
 */
package hu.calvovio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import hu.calvovio.HomeBatteryReceiver;

public class ChargingService extends Service {

    static final String TAG = ChargingService.class.getSimpleName();

    private final BroadcastReceiver powerReceiver = new HomeBatteryReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is given the current
        // battery state straight after registering, not only on the next change.
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Log.d(TAG, "ChargingService started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(powerReceiver);
        Log.d(TAG, "ChargingService stopped");
    }

}
