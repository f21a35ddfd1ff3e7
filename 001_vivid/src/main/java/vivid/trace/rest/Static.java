/*
 * Holds the path segments of the REST resources, with the license path built under the add-on
 * path, plus a shared 403 description; the private constructor prevents instantiation.
 */
package vivid.trace.rest;

public class Static
   {public static final String ADD_ON_REST_RESOURCE_PATH = "addon";
    public static final String ADD_ON_LICENSE_REST_RESOURCE_PATH = ADD_ON_REST_RESOURCE_PATH + "/license";
    public static final String GRAPH_REST_RESOURCE_PATH = "graph";
    public static final String PROJECT_REST_RESOURCE_PATH = "project";
    public static final String SYSTEM_REST_RESOURCE_PATH = "system";
    public static final String TRACE_REST_RESOURCE_PATH = "trace";
    public static final String USER_REST_RESOURCE_PATH = "user";

    public static final String HTTP_403_FORBIDDEN_DESCRIPTION_JIRA_SYSTEM_ADMIN = "Lacking Jira System Administrator privilege";

    private Static()
       {}}
