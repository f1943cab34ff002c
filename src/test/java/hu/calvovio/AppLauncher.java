/*
 * main runs the nested Host class through JUnitCore, prints each failure's trace and exits with 0
 * only on success. In Robolectric, start keeps the server open in try-with-resources until the
 * capture is done. It resolves the launcher activity, following an alias to its target, and drains
 * the main looper so posted start-up work has run. Then it draws the decor view and every showing
 * dialog into one bitmap. printTexts walks the view tree depth first and prints non-empty texts,
 * skipping hidden views with all their children.
 */
package hu.calvovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import tracker.TrackingServer;

/**
 * The start (not a test): does the host's part of starting the app. Starts the tracking server
 * stand-in, marks the device online, launches the manifest's launcher activity as Android would,
 * saves the screen as target/screen.png and prints the texts shown on it.
 */
public class AppLauncher
{
    public static void main(String[] args)
    {
        final Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit code tells a calling script whether the launch and capture worked.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw render real pixels into the bitmap rather than only
     * recording calls.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host
    {
        @Test
        public void start() throws Exception
        {
            try (TrackingServer server = TrackingServer.start(new TrackingServer(TrackingServer.PORT)))
            {
                final Application app = RuntimeEnvironment.getApplication();
                // Without an active connected network the app would take its offline path at
                // start-up.
                shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                final ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
                // For an activity-alias, targetActivity names the real class; Class.forName needs
                // that class, not the alias name.
                final String name = info.targetActivity != null ? info.targetActivity : info.name;
                final Activity activity = Robolectric
                        .buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
                // Runs what onCreate and onResume posted, such as dialogs, so they are shown
                // before the screen is captured.
                shadowOf(Looper.getMainLooper()).idle();

                final View decor = activity.getWindow().getDecorView();
                // Sized to the decor view after layout; dialogs are drawn on top of it into the
                // same canvas.
                final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                decor.draw(canvas);
                System.out.println("Screen of " + activity.getClass().getName() + ":");
                printTexts(decor);
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                {
                    // The shown list keeps dialogs that have since been dismissed, so only those
                    // still showing are drawn.
                    if (!dialog.isShowing())
                        continue;
                    final View window = dialog.getWindow().getDecorView();
                    // save and restore limit the translation to this one dialog, so the next
                    // dialog starts again from the origin.
                    canvas.save();
                    // Centres the dialog on the screen: a decor 480 wide with a dialog 400 wide
                    // gives a shift of 40.
                    canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                    System.out.println("Dialog:");
                    printTexts(window);
                }
                // Relative to the working directory; FileOutputStream throws if the target
                // directory does not exist.
                final File png = new File("target/screen.png");
                try (FileOutputStream out = new FileOutputStream(png))
                {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved " + png.getAbsolutePath());
            }
        }

        private static void printTexts(View view)
        {
            // A hidden view also hides its children, so the walk stops here.
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println("  " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
