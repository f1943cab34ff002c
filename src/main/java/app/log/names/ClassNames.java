package app.log.names;

public enum ClassNames
{
    ;

    /**
     * This method takes a fully qualified class name (<em>packages.ClassName</em>) and shortens it. This is done by
     * keeping only the last specifiedCount dot separated parts of the name. If the name has no more parts than that,
     * or specifiedCount is 0, the name is returned unchanged. <h2>    Example</h2>
     *
     * <pre>
     * ClassNames.shortenName(&quot;app.log.names.ClassNames&quot;, 0);  ----&gt; &quot;app.log.names.ClassNames&quot;
     * ClassNames.shortenName(&quot;app.log.names.ClassNames&quot;, 1);  ----&gt; &quot;ClassNames&quot;
     * ClassNames.shortenName(&quot;app.log.names.ClassNames&quot;, 2);  ----&gt; &quot;names.ClassNames&quot;
     * ClassNames.shortenName(&quot;app.log.names.ClassNames&quot;, 3);  ----&gt; &quot;log.names.ClassNames&quot;
     * ClassNames.shortenName(&quot;app.log.names.ClassNames&quot;, 4);  ----&gt; &quot;app.log.names.ClassNames&quot;
     * </pre>
     *
     * @param name - The fully qualified class name that is to be shortened.
     * @param specifiedCount - The number of dot separated parts to keep.
     * @return the shortened name.
     */
    public static String shortenName(String name, int specifiedCount)
    {
        // sepCount counts the dots found so far, scanning from the end; each dot marks one more
        // part to keep.
        int sepCount = 0;
        int packageEndingIndex = name.lastIndexOf('.');
        if ( packageEndingIndex != -1 )
        {
            sepCount++;
        }

        while ( (sepCount < specifiedCount) && (packageEndingIndex >= 0) )
        {
            packageEndingIndex--;
            packageEndingIndex = name.lastIndexOf('.', packageEndingIndex);
            if ( packageEndingIndex != -1 )
            {
                sepCount++;
            }
        }
        // Cuts after the last dot found. For "app.log.names.ClassNames", count 2 keeps
        // "names.ClassNames" and count 3 keeps "log.names.ClassNames". Count 4 runs out of dots,
        // as do 0, negative counts and names without dots, so the name comes back whole.
        if ( (packageEndingIndex >= 0) && (sepCount <= specifiedCount) )
        {
            name = name.substring(packageEndingIndex + 1);
        }

        return name;
    }
}
