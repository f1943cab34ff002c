package app.log.registry;

import app.log.Logger;

/**
 * <p>
 * <code>RootLoggerProvider</code> interface defines the API to supply access to a root logging instance.
 * </p>
 */
public interface RootLoggerProvider
{
    /**
     * LoggerRepository implements this by returning its root node's logger.
     */
    Logger getRootLogger();
}
