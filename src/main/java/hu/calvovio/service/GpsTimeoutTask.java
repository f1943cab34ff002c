package hu.calvovio.service;

/**
 * Broadcasts the best fix so far when the GPS max worktime runs out.
 */
final class GpsTimeoutTask implements Runnable {
    final LocationService service;

    GpsTimeoutTask(LocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LocationService.broadcastLocation(service, service.lastLocation);
    }
}
