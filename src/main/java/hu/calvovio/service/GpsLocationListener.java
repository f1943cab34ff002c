package hu.calvovio.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the best fix in the service's lastLocation, and broadcasts at once a GPS fix, or a network
 * fix when the mode is wireless only.
 */
final class GpsLocationListener implements LocationListener {
    final LocationService service;

    GpsLocationListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!LocationService.isBetterLocation(service, location, service.lastLocation)) {
            return;
        }
        service.previousLocation = service.lastLocation;
        service.lastLocation = location;
        if ("gps".equals(location.getProvider())
                || (service.onlyWireless && "network".equals(location.getProvider()))) {
            LocationService.broadcastLocation(service, location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
