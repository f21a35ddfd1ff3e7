/*
 * Holds four string identifiers for OpenAPI security requirements: Jira browse-project,
 * administer-project and system-administrator access, and Confluence administrator access; the
 * class cannot be instantiated.
 */
package vivid.lib.rest;

/**
 * Constants for OpenAPI/Swagger Annotations.
 */
public class OpenAPI {
    private OpenAPI() {
    }

    public static final String SECURITY_REQUIREMENT_JIRA_BROWSE_PROJECT = "jira-browse-project";
    public static final String SECURITY_REQUIREMENT_JIRA_ADMINISTER_PROJECT = "jira-administer-project";
    public static final String SECURITY_REQUIREMENT_JIRA_SYSTEM_ADMINISTRATOR = "jira-system-administrator";
    public static final String SECURITY_REQUIREMENT_CONFLUENCE_ADMINISTRATOR = "confluence-administrator";
}
