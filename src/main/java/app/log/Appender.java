package app.log;

/**
 * <p>
 * <code>Appender</code> receives every message that a <code>Logger</code> lets through.
 * </p>
 */
public interface Appender
{
    void append(LogLevel level, String message, Throwable throwable);
}
