package hu.calvovio;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part: Android accepts GPS status listeners from apps that target API 30 or lower, as
 * this app does; Robolectric refuses them above API 30 whatever the app targets.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatusShadow extends ShadowLocationManager
{
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener)
    {
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener)
    {
    }
}
