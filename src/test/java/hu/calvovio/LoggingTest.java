/*
 * Checks the app's logging through the daily log file in its files directory. Before the class
 * runs, a default uncaught-exception handler that records every throwable replaces the current
 * one, and the original is put back afterwards. The recording handler is the one the app should
 * pass uncaught exceptions on to. log reads today's file; assertLine requires some line with a
 * timestamp to milliseconds, the level in brackets and then the exact message.
 */
package hu.calvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import app.log.LogLevel;
import app.log.names.ClassNames;
import app.log.registry.LoggerRepository;
import hu.calvovio.alerts.ServerConnection;
import hu.calvovio.service.LocationService;
import tracker.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest
{
    /**
     * CopyOnWriteArrayList because the worker thread adds to it while the test thread reads it.
     */
    private static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private static Thread.UncaughtExceptionHandler original;

    /** The handler in place before the application starts. */
    @BeforeClass
    public static void installPreviousHandler()
    {
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
    }

    @AfterClass
    public static void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static String log() throws Exception
    {
        // The file name carries today's date in yyyy-MM-dd form, so it must match the day the
        // lines were written.
        final String name = "calvovio-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";
        return new String(Files.readAllBytes(new File(Host.app().getFilesDir(), name).toPath()));
    }

    private static void assertLine(String log, String level, String message)
    {
        // MULTILINE lets ^ match at each line start; Pattern.quote makes characters in the message
        // such as | or . match literally.
        assertTrue(log, Pattern.compile("^.+ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[" + level + "\\] "
                + Pattern.quote(message), Pattern.MULTILINE).matcher(log).find());
    }

    @Test
    public void serverConnectionAndLocationServiceLogToTheDailyFile() throws Exception
    {
        Host.reset();
        try (TrackingServer server = TrackingServer.start(new TrackingServer(TrackingServer.PORT)))
        {
            // Connecting while the server is up produces the logged login answer; the server is
            // closed right after.
            ServerConnection.getInstance(Host.app());
        }
        Robolectric.buildService(LocationService.class).create();
        final String log = log();
        // Messages are matched as the code writes them, spelling and trailing newline included.
        assertLine(log, "DEBUG", "GPRMC initialzied by: CorvusApplication \n");
        assertLine(log, "DEBUG", "Server response: ##||aaab|login|free|");
        assertLine(log, "DEBUG", "Starting application in MODE1 \n");
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception
    {
        final Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        worker.join();
        // The recording handler still got the exception, so logging it does not stop it from being
        // passed on.
        assertEquals("boom", handedOn.get(0).getMessage());
        final String log = log();
        // Each log line begins with the thread name, here the worker's.
        assertTrue(log, log.startsWith("worker "));
        assertLine(log, "FATAL", "Uncaught exception in thread worker java.lang.IllegalStateException: boom\n\tat ");
    }

    @Test
    public void rootLevelIsFoundByItsName()
    {
        // The empty string names the root logger.
        assertEquals(LogLevel.DEBUG, LoggerRepository.INSTANCE.getEffectiveLevel(""));
    }

    @Test
    public void shortenNameKeepsTheLastParts()
    {
        final String name = "app.log.names.ClassNames";
        // A count of 0, a negative count or one at least the number of parts (4 here) keeps the
        // whole name; a count of n keeps the last n parts; a name without dots comes back
        // unchanged.
        assertEquals(name, ClassNames.shortenName(name, 0));
        assertEquals("ClassNames", ClassNames.shortenName(name, 1));
        assertEquals("names.ClassNames", ClassNames.shortenName(name, 2));
        assertEquals("log.names.ClassNames", ClassNames.shortenName(name, 3));
        assertEquals(name, ClassNames.shortenName(name, 4));
        assertEquals(name, ClassNames.shortenName(name, -1));
        assertEquals("Plain", ClassNames.shortenName("Plain", 1));
    }
}
