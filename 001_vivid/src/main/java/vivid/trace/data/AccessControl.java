/*
 * Holds the key string for trace visibility; the private constructor blocks instances.
 */
package vivid.trace.data;

public class AccessControl {

    public static final String TRACE_VISIBILITY = "trace-visibility";

    private AccessControl(){}

}
