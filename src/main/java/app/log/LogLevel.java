package app.log;

/**
 * <p>
 * <code>LogLevel</code> defines the levels of the logged messages, from the least to the most severe.
 * </p>
 */
public enum LogLevel
{
    DEBUG, FATAL
}
