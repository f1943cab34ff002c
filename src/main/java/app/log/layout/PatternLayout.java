package app.log.layout;

import app.log.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * <code>PatternLayout</code> formats a message by its pattern: %t the thread's name, %d the date and time, %P the
 * level, %m the message and %T the throwable's stack trace (nothing without one). Other characters stay as written.
 * </p>
 */
public class PatternLayout
{
    private String pattern = "%m";

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public String format(LogLevel level, String message, Throwable throwable)
    {
        final StringBuilder line = new StringBuilder();
        for ( int i = 0; i < pattern.length(); i++ )
        {
            final char c = pattern.charAt(i);
            final char letter = (c == '%' && i + 1 < pattern.length()) ? pattern.charAt(i + 1) : 0;
            switch ( letter )
            {
            case 't':
                line.append(Thread.currentThread().getName());
                break;
            case 'd':
                line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                break;
            case 'P':
                line.append(level);
                break;
            case 'm':
                line.append(message);
                break;
            case 'T':
                if ( throwable != null )
                {
                    final StringWriter trace = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(trace));
                    line.append(trace);
                }
                break;
            default:
                line.append(c);
                continue;
            }
            i++;
        }
        return line.toString();
    }
}
