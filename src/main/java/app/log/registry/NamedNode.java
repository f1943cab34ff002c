package app.log.registry;

/**
 * <p>
 * <code>NamedNode</code> is an abstract class that defines the name of an object. It is used as a node of the logger
 * tree.
 * </p>
 *
 */
public abstract class NamedNode
{
    /**
     * <p>
     * <code>name</code> - holds the display name of this object.
     * </p>
     */
    protected String name;

    /**
     * <p>
     * Default constructor for subclasses.
     * </p>
     */
    protected NamedNode()
    {
        // Leaves name null; subclasses such as LoggerNode assign it in their own constructors.
        super();
    }
}
