package hu.calvovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hu.calvovio.alerts.ServerConnection;
import hu.calvovio.service.TrackingService;

/**
 * The host's part in the tests: network state, the services that Android would run, and waiting
 * for background work.
 */
public final class Host
{
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host()
    {
    }

    /** Clears what the app keeps in static fields between runs of a process. */
    public static void reset()
    {
        ServerConnection.clearInstance();
        TrackingService.charging = false;
        TrackingService.batteryLevel = 100;
        services.clear();
    }

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static void online(boolean online)
    {
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Runs what is posted to the main thread, waits for the AsyncTask work that it queued (run in
     * order), then runs what that work posted.
     */
    public static void finishBackgroundWork() throws InterruptedException
    {
        idle();
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("background work not done in time", done.await(20, TimeUnit.SECONDS));
        idle();
    }

    /** Launches the home screen and accepts the terms of use, as a user does on the first start. */
    public static ActivityController<HomeActivity> launchHome()
    {
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        final AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return home;
    }

    /** Clicks a preference's row, as a user does. */
    public static void clickPreference(PreferenceActivity activity, int keyResource)
    {
        final Preference preference = activity.findPreference(activity.getString(keyResource));
        final ListAdapter adapter = activity.getListView().getAdapter();
        for (int position = 0; position < adapter.getCount(); position++)
            if (adapter.getItem(position) == preference)
                activity.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Runs the services that were started, as Android would: created once, then each start command. */
    public static void runStartedServices() throws ClassNotFoundException
    {
        services.values().removeIf(controller -> {
            final boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
            if (stopped)
                controller.destroy();
            return stopped;
        });
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null)
        {
            final String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null)
            {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            controller.startCommand(0, 0);
        }
    }
}
