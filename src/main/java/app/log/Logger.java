package app.log;

import app.log.registry.LoggerLookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * <code>Logger</code> passes each message at or above its level to every appender added.
 * </p>
 */
public class Logger
{
    private static final List<Appender> appenders = new CopyOnWriteArrayList<Appender>();

    private final String name;
    private final LoggerLookup repository;
    private LogLevel level;

    public Logger(String name, LoggerLookup repository)
    {
        this.name = name;
        this.repository = repository;
    }

    public static void addAppender(Appender appender)
    {
        appenders.add(appender);
    }

    public LogLevel getLevel()
    {
        return level;
    }

    public void setLevel(LogLevel level)
    {
        this.level = level;
    }

    public void log(String message)
    {
        log(LogLevel.DEBUG, message, null);
    }

    public void log(LogLevel messageLevel, String message, Throwable throwable)
    {
        // A logger without its own level takes the nearest one set above it.
        final LogLevel threshold = level != null ? level : repository.getEffectiveLevel(name);
        if ( (threshold != null) && (messageLevel.compareTo(threshold) < 0) )
        {
            return;
        }
        for ( Appender appender : appenders )
        {
            appender.append(messageLevel, message, throwable);
        }
    }
}
