package hu.calvovio;

import app.log.Appender;
import app.log.LogLevel;
import app.log.layout.PatternLayout;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends each logged message as one line, formatted by its layout, to a file in the app's files
 * folder.
 */
public class FileAppender implements Appender
{
    private final Context context;
    private PatternLayout layout;
    private String fileName;
    private Writer writer;

    public FileAppender(final Context context)
    {
        this.context = context;
    }

    public void setLayout(final PatternLayout layout)
    {
        this.layout = layout;
    }

    public void setFileName(final String fileName)
    {
        this.fileName = fileName;
    }

    public void open()
    {
        try
        {
            writer = new FileWriter(new File(context.getFilesDir(), fileName), true);
        }
        catch (IOException e)
        {
            Log.e(FileAppender.class.getSimpleName(), "Cannot open " + fileName, e);
        }
    }

    @Override
    public synchronized void append(final LogLevel level, final String message, final Throwable throwable)
    {
        if (writer == null)
            return;
        try
        {
            writer.write(layout.format(level, message, throwable));
            writer.write('\n');
            writer.flush();
        }
        catch (IOException e)
        {
            Log.e(FileAppender.class.getSimpleName(), "Cannot write " + fileName, e);
        }
    }
}
