package app.log.registry;

import app.log.Logger;
import app.log.LogLevel;

import java.util.Hashtable;

/**
 * <p>
 * <code>LoggerRepository</code> is a class that manages the Logger hierarchy. This is a tree-based
 * structure where each node is an instance of <code>LoggerNode</code>.
 * </p>
 */
public enum LoggerRepository implements LoggerLookup, RootLoggerProvider
{
    /**
     * The single instance; the constructor runs once, when the enum is initialized.
     */
    INSTANCE;

    /**
     * <p>
     * <code>loggers</code> - holds the internal hashtable of LoggerNode instances.
     * </p>
     */
    private Hashtable loggers;
    /**
     * <p>
     * <code>rootNode</code> - holds the root of the hierarchy.
     * </p>
     */
    private LoggerNode rootNode;

    private LoggerRepository()
    {
        loggers = new Hashtable(43);
        // The root node has the empty name, and its logger refers back to this repository.
        rootNode = new LoggerNode("", new Logger("", this));
        loggers.put(rootNode.name, rootNode);
        // The root starts at DEBUG, so a lookup whose parent chain reaches the root gets a level.
        rootNode.getLogger().setLevel(LogLevel.DEBUG);
    }

    /**
     * <p>
     * Get the root logger associated with this logger repository.
     * </p>
     *
     * @return the root logger instance.
     */
    public final Logger getRootLogger()
    {
        return rootNode.getLogger();
    }

    /**
     * <p>
     * Retrieves the logging level for the named logging node. If the node has no level set, the parent nodes are
     * searched.
     * </p>
     *
     * @param name - the dot separated name for the node of which the logging level is for.
     */
    public final LogLevel getEffectiveLevel(String name)
    {
        LogLevel level = null;
        // Null if no node is registered under the name; Hashtable.get throws on a null name.
        LoggerNode node = (LoggerNode) loggers.get(name);
        // Walks toward the root until a node has its own level; returns null if none has.
        while ( (level == null) && (node != null) )
        {
            level = node.getLogger().getLevel();
            node = node.getParent();
        }

        return level;
    }
}
