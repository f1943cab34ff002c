package app.log.registry;

import app.log.LogLevel;

/**
 * <p>
 * <code>LoggerLookup</code> interface defines the API to look up the logging level of a named node.
 * </p>
 *
 */
public interface LoggerLookup
{
    /**
     * <p>
     * Retrieves the logging level for the named logging node.
     * </p>
     *
     * @param name - the dot separated name for the node of which the logging level is for.
     */
    LogLevel getEffectiveLevel(String name);
}
