/*
 * Reposts itself on the activity's handler every 5000 ms and then refreshes the status, so
 * refreshing repeats until this runnable is removed from the handler.
 */
package hu.calvovio;

final class PeriodicRefresher implements Runnable {
	  final HomeActivity activity;

	  public final void run() {
	    activity.handler.postDelayed(this, 5000L);
	    activity.refreshStatus();
	  }

	  PeriodicRefresher(HomeActivity activity) {
	    this.activity = activity;
	  }
	}
