package vivid.trace.data;

/**
 * Project-scoped configuration data, stored in the active objects database.
 */
public class ProjectConfiguration {

    /**
     * Object type of project-scoped rows. The object id is the project id, and deleting a project
     * removes every row of this type and id.
     */
    public static final String PROJECT_CONFIGURATION_OBJECT_TYPE = "project";

    /**
     * Key of the project's enabled artifact type ids.
     */
    public static final String ENABLED_ARTIFACT_TYPE_IDS_AO_KEY = "enabled-artifact-type-ids";

    /**
     * Key of the project's enabled issue link type ids.
     */
    public static final String ENABLED_ISSUE_LINK_TYPE_IDS_AO_KEY = "enabled-issue-link-type-ids";

    /**
     * Key of the project's issue field layout, stored as JSON.
     */
    public static final String ISSUE_FIELD_LAYOUT_JSON_AO_KEY = "issue-field-layout-json";

    private ProjectConfiguration() {}
}
