/*
 * Receives battery change broadcasts and publishes whether the device is charging, and its battery
 * level, into static fields of TrackingService, where other code can read them.
 */
package hu.calvovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import hu.calvovio.service.TrackingService;

public final class HomeBatteryReceiver extends BroadcastReceiver {
    final Context context;

    public HomeBatteryReceiver(Context context) {
        this.context = context;
    }

    public final void onReceive(Context context, Intent intent) {
        Bundle inputExtras = intent.getExtras();
        // AC and USB count as charging. Wireless or a missing extra (-1) counts as not charging.
        boolean charging = inputExtras.getInt("plugged", -1) == BatteryManager.BATTERY_PLUGGED_AC
                || inputExtras.getInt("plugged", -1) == BatteryManager.BATTERY_PLUGGED_USB;
        Log.d(HomeActivity.TAG, "Battery change received, charging: " + charging);
        // Both fields are written under the HomeActivity class lock, so code that locks the same
        // class sees them change together.
        synchronized (HomeActivity.class) {
            TrackingService.charging = charging;
            // A missing level extra is stored as 0.
            TrackingService.batteryLevel = intent.getIntExtra("level", 0);
        }
    }
}
