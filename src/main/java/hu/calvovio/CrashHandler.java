package hu.calvovio;

import app.log.LogLevel;

/**
 * Writes an uncaught throwable to the app's log, then hands it on to the handler that was in place
 * before.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private final CorvusApplication application;

	CrashHandler(final CorvusApplication application)
	{
		this.application = application;
	}

	@Override
	public final void uncaughtException(final Thread thread, final Throwable throwable)
	{
		CorvusApplication.getLogger().log(LogLevel.FATAL, "Uncaught exception in thread " + thread.getName(), throwable);
		if (application.defaultExceptionHandler != null)
			application.defaultExceptionHandler.uncaughtException(thread, throwable);
	}
}
