package app.log;

import app.log.registry.LoggerRepository;

/**
 * <p>
 * <code>LoggerFactory</code> hands out the loggers of the repository.
 * </p>
 */
public final class LoggerFactory
{
    private LoggerFactory()
    {
    }

    /**
     * @return the root logger.
     */
    public static Logger getLogger()
    {
        return LoggerRepository.INSTANCE.getRootLogger();
    }
}
