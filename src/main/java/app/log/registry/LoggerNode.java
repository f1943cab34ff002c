package app.log.registry;

import app.log.Logger;

import java.util.Hashtable;

/**
 * <p>
 * <code>LoggerNode</code> defines the internals of a node in the Logger hierarchy.
 * </p>
 */
public final class LoggerNode extends NamedNode
{
    /**
     * <p>
     * <code>logger</code> - holds the logger instance associated with this node.
     * </p>
     */
    private Logger logger;
    /**
     * <p>
     * <code>parent</code> - holds the parent reference for this node.
     * </p>
     */
    private LoggerNode parent = null;
    /**
     * <p>
     * <code>children</code> - holds the child references for this node.
     * </p>
     */
    private Hashtable children = new Hashtable(17);

    /**
     * Parent starts null and children empty; the repository builds the root node here with the
     * name "".
     */
    public LoggerNode(String name, Logger logger)
    {
        super();
        this.name = name;
        this.logger = logger;
    }

    /**
     * <p>
     * Retrieve the <code>Logger</code> instance associated with this node.
     * </p>
     *
     * @return the <code>Logger</code> instance.
     */
    public final Logger getLogger()
    {
        return logger;
    }

    /**
     * <p>
     * Access to the parent node.
     * </p>
     *
     * @return <code>null</code> or the parent node in the tree.
     */
    public final LoggerNode getParent()
    {
        // Null ends the parent walk in LoggerRepository.getEffectiveLevel.
        return parent;
    }
}
