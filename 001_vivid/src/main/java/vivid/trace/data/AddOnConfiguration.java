/*
 * Constant keys, defaults and lower bounds for add-on wide settings, plus the fixed object type
 * and id under which those settings are stored.
 */
package vivid.trace.data;

/**
 * Properties relevant to an addon that are configured in the active objects database.
 */
public class AddOnConfiguration {

    public static final String ADD_ON_CONFIGURATION_OBJECT_TYPE = "addon";
    public static final String ADD_ON_CONFIGURATION_OBJECT_AO_ID = "0";

    public static final String GRAPH_TRAVERSAL_TIME_LIMIT_KEY = "graph-traversal-time-limit";
    public static final int GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT = 3000;
    /**
     * A minimum of 1 puts zero and negative limits outside the allowed range; the issue count
     * minimum below works the same way.
     */
    public static final int GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE = 1;

    public static final String ISSUE_COUNT_SOFT_MAXIMUM_KEY = "issue-count-soft-maximum";
    public static final int ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT = 1000;
    public static final int ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE = 1;

    public static final String VIVID_ISSUED_LICENSE_SETTINGS_KEY = "vivid-issued-license";

    private AddOnConfiguration(){}

}
