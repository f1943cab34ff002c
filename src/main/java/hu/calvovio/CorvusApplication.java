package hu.calvovio;

import app.log.Logger;
import app.log.LoggerFactory;
import app.log.layout.PatternLayout;

import android.app.Application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CorvusApplication extends Application
{
    final Thread.UncaughtExceptionHandler defaultExceptionHandler;

    static final Logger logger;
    static
    {
        logger = LoggerFactory.getLogger();
    }

    public CorvusApplication()
    {
        super();
        // Captured in the constructor, before onCreate installs CrashHandler, so it holds the
        // handler in place beforehand.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final FileAppender fileAppender = new FileAppender(this);
        final PatternLayout layout = new PatternLayout();
        layout.setPattern("%t %d [%P] %m %T");
        fileAppender.setLayout(layout);
        // The date is taken once at startup, giving calvovio-yyyy-MM-dd.log; a process running
        // past midnight keeps writing the same file.
        fileAppender.setFileName("calvovio-" + dateFormat.format(new Date()) + ".log");
        // Opened only after the layout and file name are set.
        fileAppender.open();

        Logger.addAppender(fileAppender);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public static Logger getLogger()
    {
        return logger;
    }

}
