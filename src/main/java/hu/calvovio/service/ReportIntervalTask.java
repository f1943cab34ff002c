package hu.calvovio.service;

/**
 * Broadcasts the best fix so far when the report interval runs out.
 */
final class ReportIntervalTask implements Runnable {
    final LocationService service;

    ReportIntervalTask(LocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LocationService.broadcastLocation(service, service.lastLocation);
    }
}
