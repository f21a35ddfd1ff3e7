/*
 * Upgrades stored data to model version 2025010000 in two passes. The first pass pages through
 * every TraceConfigurationAO and parses its JSON string map. It converts the old issue-field
 * layout JSON under "issueFieldsJson" into an EDN item card layout, then saves the map with an
 * added "itemCardLayout" entry. The second pass visits each Jira project and reads its old
 * per-project settings from the object key-value store. It builds a new trace configuration from
 * them, stores it as the project's default contextual quick list, and creates access-control rows:
 * owner for the project lead when there is one, and viewer for signed-in users. Parse and
 * serialisation failures log a warning and skip only the configuration or project concerned.
 */
package vivid.trace.ao.v2025_1_0;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.Strings;
import vivid.lib.atlassian.ActiveObjectz;
import vivid.lib.compatibility.Jackson;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.datatypes.ObjectKeyValue;

public class V20250100_UpgradeTask_00_ProjectConfiguration implements ActiveObjectsUpgradeTask {

    private static final Logger log =
        LoggerFactory.getLogger(V20250100_UpgradeTask_00_ProjectConfiguration.class);

    private final ProjectManager projectManager;

    /**
     * The three old per-project settings are read from the object key-value store under object
     * type "project" and the project's numeric ID.
     */
    private static final String VT_2021_1_ENABLED_ARTIFACT_TYPE_IDS_AO_KEY =
        "enabled-artifact-type-ids";

    private static final String VT_2021_1_ENABLED_ISSUE_LINK_TYPE_IDS_AO_KEY =
        "enabled-issue-link-type-ids";

    private static final String VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_AO_KEY =
        "issue-field-layout-json";

    /**
     * This is a key inside a trace configuration's JSON map, not a key-value store key.
     */
    private static final String VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_KEY =
        "issueFieldsJson";

    /**
     * This is the key-value store key, per project, under which the generated quick list EDN is
     * written.
     */
    private static final String VT_2025_1_CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST =
        "contextual-trace-configuration-quick-list";

    private static final String VT_2025_1_DISTANCE_KEY =
        "distance";

    private static final String VT_2025_1_ENABLED_ARTIFACT_TYPES_KEY =
        "artifactTypes";

    private static final String VT_2025_1_ENABLED_ISSUE_LINK_TYPES_KEY =
        "issueLinkTypes";

    private static final String VT_2025_1_ITEM_CARD_LAYOUT_EDN_KEY =
        "itemCardLayout";

    /**
     * These values fill the principal type, principal ID and aspect columns of the AccessControlAO
     * rows created for each new trace configuration.
     */
    private static final String VT_2025_1_OKV_PRINCIPAL_TYPE_USER =
        "user";

    private static final String VT_2025_1_RELATIONS_SEED_ISSUES_ARG_KEY =
        "relationsSeedIssuesArg";

    private static final String VT_2025_1_SYSTEMACPRINCIPAL_TYPE_system =
        "system";

    private static final String VT_2025_1_SYSTEMACPRINCIPAL_ID_signed_in_users =
        "signed-in-users";

    private static final String VT_2025_1_TRACECONFIGURATIONACCESS_OWNER =
        "owner";

    private static final String VT_2025_1_TRACECONFIGURATIONACCESS_VIEWER =
        "viewer";

    private static final String VT_2025_1_TRACE_CONFIGURATION_AO_OBJECT_TYPE =
        "trace-configuration";

    private static final String ACTIVE_OBJECTS_MODEL_VERSION_2025010000 =
        "2025010000";

    /**
     * Maps old system field IDs to namespaced keyword strings. mapFieldId treats any ID missing
     * from this map as a custom field. The lookup is exact and case-sensitive.
     */
    private static final Map<String, String> namedFieldMapping;

    static {
        final Map<String, String> m = new java.util.HashMap<>();

        m.put("affectsversions", ":jira.issue-field.system/affects-versions");

        m.put("assignee", ":jira.issue-field.system/assignee");

        m.put("components", ":jira.issue-field.system/components");

        m.put("created", ":jira.issue-field.system/created");
        m.put("description", ":jira.issue-field.system/description");
        m.put("duedate", ":jira.issue-field.system/due-date");
        m.put("environment", ":jira.issue-field.system/environment");

        m.put("fixversions", ":jira.issue-field.system/fix-versions");

        m.put("issuetype", ":jira.issue-field.system/issue-type");

        m.put("key", ":jira.issue-field.system/key");
        m.put("labels", ":jira.issue-field.system/labels");
        m.put("priority", ":jira.issue-field.system/priority");
        m.put("project", ":jira.issue-field.system/project");
        m.put("reporter", ":jira.issue-field.system/reporter");
        m.put("resolution", ":jira.issue-field.system/resolution");

        m.put("resolution.date", ":jira.issue-field.system/resolution-date");

        m.put("securitylevel", ":jira.issue-field.system/security-level");

        m.put("status", ":jira.issue-field.system/status");
        m.put("summary", ":jira.issue-field.system/summary");
        m.put("updated", ":jira.issue-field.system/updated");
        m.put("vote", ":jira.issue-field.system/votes");
        m.put("watch", ":jira.issue-field.system/watches");

        namedFieldMapping =
            Collections.unmodifiableMap(m);
    }

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_2025010000);
    }

    public V20250100_UpgradeTask_00_ProjectConfiguration(
        @ComponentImport ProjectManager projectManager)
    {
        this.projectManager = projectManager;
    }

    @Override
    public void upgrade(
        ModelVersion modelVersion,
        ActiveObjects activeObjects)
    {
        // Convert existing trace configurations from Vivid 2021.1 TC format to Vivid 2025.1 format
        convertTraceConfigurations(activeObjects);
        // Convert project configurations to a generated trace configuration with OKV quick list
        convertProjectConfigurations(activeObjects, projectManager);
    }

    /**
     * Convert the Vivid 2021.1 format to the Vivid 2025.1 format by adding an item card layout
     * derived from the old issue field layout JSON.
     *
     * @param activeObjects Active objects instance to run the upgrade on.
     */
    private void convertTraceConfigurations(ActiveObjects activeObjects) {

        // Each row is handled on its own. A failing row returns from the lambda without saving and
        // doesn't stop the paging.
        ActiveObjectz.pagedExecution(activeObjects, TraceConfigurationAO.class, (traceConfigAO) -> {

            final String log_prefix = "Trace configuration ID " + traceConfigAO.getID() + ": ";
            final String log_suffix = "; skipping. This trace configuration will lose its item card layout.";

            String configurationJson = traceConfigAO.getConfiguration();

            Map<String, String> oldConfiguration;
            try {
                // The configuration must deserialise as a flat map of string values. Anything that
                // fails to parse in that shape is skipped and keeps its stored JSON.
                oldConfiguration = Jackson.readValue(
                    configurationJson,
                    new Jackson.TypeReference<Map<String, String>>() {});
            } catch (IOException e) {
                // Trace configuration has invalid JSON.
                log.warn(log_prefix + "Could not parse configuration JSON string" + log_suffix);
                return;
            }

            // A configuration without this entry passes null to the converter.
            String issueFieldLayout = oldConfiguration.get(VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_KEY);

            Either<Exception, String> itemCardLayout = convertIssueFieldLayoutToItemCardLayout(issueFieldLayout);
            if (itemCardLayout.isLeft()) {
                log.warn(log_prefix + "Failed to convert issue field layout JSON" + log_suffix);
                return;
            }

            // The copy keeps every existing entry. An existing itemCardLayout value would be
            // overwritten.
            final Map<String, String> newConfiguration = new HashMap<>(oldConfiguration);
            newConfiguration.put(VT_2025_1_ITEM_CARD_LAYOUT_EDN_KEY, itemCardLayout.get());

            final String newConfigurationJson;
            try {
                newConfigurationJson = Jackson.writeValueAsString(newConfiguration);
            } catch (IOException e) {
                log.warn(log_prefix + "Failed to write map as JSON string" + log_suffix);
                return;
            }

            // The row is saved only after serialisation succeeds, so a row that fails at any step
            // keeps its original JSON.
            traceConfigAO.setConfiguration(newConfigurationJson);
            traceConfigAO.save();

        }, getClass());

    }

    /**
     * Projects are converted one at a time, in the order getProjectObjects returns them.
     */
    private static void convertProjectConfigurations(ActiveObjects activeObjects, ProjectManager projectManager) {
        final List<Project> projects = projectManager.getProjectObjects();
        for (Project project : projects) {
            convertProjectConfiguration(activeObjects, project);
        }
    }

    private static void convertProjectConfiguration(ActiveObjects activeObjects, Project project) {

        final String log_prefix = "Project key '" + project.getKey() + "' (project ID " + project.getId() + "): ";
        final String log_skipSuffix = "; skipping. This project will fall back to the system default quick list.";

        log.info(log_prefix + "Converting project configuration to trace configuration and default quick list entry.");

        // The old field layout is required. Without it the project gets no trace configuration, no
        // quick list and no access rows.
        Option<String> issueFieldLayoutJson = ObjectKeyValue.getValue(
            activeObjects,
            makeCompositeKeyForOKVProject(
                project,
                VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_AO_KEY)
        );
        if (issueFieldLayoutJson.isEmpty()) {
            log.warn(log_prefix + "ActiveObjects key '" + VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_AO_KEY + "' not defined for this project" + log_skipSuffix);
            return;
        }

        Either<Exception, String> itemCardLayoutEdn = convertIssueFieldLayoutToItemCardLayout(issueFieldLayoutJson.get());
        // A vavr Either is right-biased, so isEmpty is true exactly when the conversion returned a
        // Left.
        if (itemCardLayoutEdn.isEmpty()) {
            log.warn(log_prefix + "Failed to parse the JSON value for ActiveObjects key '" + VT_2021_1_ISSUE_FIELD_LAYOUT_JSON_AO_KEY + "'" + log_skipSuffix);
            return;
        }

        final Map<String, String> configuration = new HashMap<>();
        // Distance is always "2". For project ID 10000 the seed query becomes "project = 10000".
        configuration.put(VT_2025_1_DISTANCE_KEY, "2");
        configuration.put(VT_2025_1_ITEM_CARD_LAYOUT_EDN_KEY, itemCardLayoutEdn.get());
        configuration.put(VT_2025_1_RELATIONS_SEED_ISSUES_ARG_KEY, "project = " + project.getId());

        Option<String> artifactTypes = ObjectKeyValue.getValue(
            activeObjects,
            makeCompositeKeyForOKVProject(
                project,
                VT_2021_1_ENABLED_ARTIFACT_TYPE_IDS_AO_KEY)
        );
        // The stored ID list is wrapped in brackets unchanged, for example "10000 10001" becomes
        // "[10000 10001]". A missing key leaves the entry out.
        if (artifactTypes.isDefined())
            configuration.put(VT_2025_1_ENABLED_ARTIFACT_TYPES_KEY, "[" + artifactTypes.get() + "]");

        Option<String> issueLinkTypes = ObjectKeyValue.getValue(
            activeObjects,
            makeCompositeKeyForOKVProject(
                project,
                VT_2021_1_ENABLED_ISSUE_LINK_TYPE_IDS_AO_KEY)
        );
        if (issueLinkTypes.isDefined())
            configuration.put(VT_2025_1_ENABLED_ISSUE_LINK_TYPES_KEY, "[" + issueLinkTypes.get() + "]");

        final String configurationJson;
        try {
            configurationJson = Jackson.writeValueAsString(configuration);
        } catch (IOException e) {
            log.warn(log_prefix + "Failed to write Java map as JSON string" + log_skipSuffix);
            return;
        }

        // For project ID 10000 this gives "Project 10000 (Provisional)".
        final String traceConfigurationName = "Project " + project.getId() + " (Provisional)";

        // The row is created in its own transaction with the JSON, the creation time in epoch
        // milliseconds and the name. Its generated ID is then used by the quick list and both
        // access rows.
        final TraceConfigurationAO traceConfigurationAO = activeObjects.executeInTransaction(() ->
            activeObjects.create(
                TraceConfigurationAO.class,
                io.vavr.collection.HashMap.<String, Object>of(
                    "C", configurationJson,
                    "T", Instant.now().toEpochMilli(),
                    "N", traceConfigurationName)
                    .toJavaMap())
        );

        // updateOrCreate replaces any quick list the project already has with a one-entry list
        // pointing at the new configuration.
        ObjectKeyValue.updateOrCreate(
            activeObjects,
            makeCompositeKeyForOKVProject(
                project,
                VT_2025_1_CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST),
            quickListEdnString(traceConfigurationAO)
        );

        // Without a lead only the viewer row below is created, so the configuration has no owner.
        final ApplicationUser projectLead = project.getProjectLead();
        if (projectLead == null) {
            log.warn(log_prefix + "Failed to get the project lead for the project; with no owner this trace configuration will be set to read-only.");
        } else {
            activeObjects.create(
                AccessControlAO.class,
                io.vavr.collection.HashMap.<String, Object>of(
                    "OBJ", VT_2025_1_TRACE_CONFIGURATION_AO_OBJECT_TYPE,
                    "OI", String.valueOf(traceConfigurationAO.getID()),
                    "ASPECT", VT_2025_1_TRACECONFIGURATIONACCESS_OWNER,
                    "PTYPE", VT_2025_1_OKV_PRINCIPAL_TYPE_USER,
                    "PID", projectLead.getKey())
                    .toJavaMap());
        }
        // This viewer grant for signed-in users is created whether or not an owner row was
        // written.
        activeObjects.create(
            AccessControlAO.class,
            io.vavr.collection.HashMap.<String, Object>of(
                "OBJ", VT_2025_1_TRACE_CONFIGURATION_AO_OBJECT_TYPE,
                "OI", String.valueOf(traceConfigurationAO.getID()),
                "ASPECT", VT_2025_1_TRACECONFIGURATIONACCESS_VIEWER,
                "PTYPE", VT_2025_1_SYSTEMACPRINCIPAL_TYPE_system,
                "PID", VT_2025_1_SYSTEMACPRINCIPAL_ID_signed_in_users)
                .toJavaMap());
    }

    /**
     * For trace configuration ID 7 this yields "({:contextual-seed-issues-query-mode :override :id
     * 7 :default true})", a one-element list marked as the default.
     */
    private static String quickListEdnString(TraceConfigurationAO traceConfigurationAO) {
        // Sets the contextual seed issues query mode to `:override`
        return "({:contextual-seed-issues-query-mode :override " +
            ":id " + traceConfigurationAO.getID() + " " +
            ":default true})";
    }

    /**
     * Builds the key-value store key for a project setting: object type "project", the project ID
     * as a string, and the given key.
     */
    private static ObjectKeyValue.CompositeKey makeCompositeKeyForOKVProject(Project project, String key) {
        return new ObjectKeyValue.CompositeKey() {
            @Override public String getObjectType() {
                return "project";
            }
            @Override public String getObjectId() {
                return String.valueOf(project.getId());
            }
            @Override public String getKey() {
                return key;
            }
        };
    }

    /**
     * Unlike mapFieldId, this comparison ignores case. Issue type and priority take one column;
     * every other field takes five.
     */
    private static int determineWidthOfNamedField(String namedFieldName) {
        // Special "named" fields
        return "issuetype".equalsIgnoreCase(namedFieldName) || "priority".equalsIgnoreCase(namedFieldName) ? 1 : 5;
    }

    /**
     * For example, "duedate" becomes ":jira.issue-field.system/due-date" and "customfield_10010"
     * becomes ":jira.issue-field.cftype/customfield_10010".
     */
    private static String mapFieldId(String fieldId) {
        if (namedFieldMapping.containsKey(fieldId)) {
            return namedFieldMapping.get(fieldId);
        }
        return ":jira.issue-field.cftype/" + fieldId;
    }

    /**
     * <p>
     * In the item card layout, a field appears at the 'x'th box from the left and the 'y'th box from the top.
     * This means 'x' and 'y' start at '0'.
     */
    private static Either<Exception, String> convertIssueFieldLayoutToItemCardLayout(String issueFieldLayoutJson) {
        // Blank input returns a Left without any parsing attempt.
        if (Strings.isBlank(issueFieldLayoutJson)) {
            return Either.left(new IllegalArgumentException("issueFieldLayoutJson is blank"));
        }
        try {
            final StringBuilder edn = new StringBuilder("[");
            int x = 0;
            int y = 0;
            // The input must be a list of rows, each a list of objects whose "id" names a field.
            final List<List<Map<String, String>>> rows = Jackson.readValue(
                issueFieldLayoutJson,
                new Jackson.TypeReference<List<List<Map<String, String>>>>() {});
            for (List<Map<String, String>> row : rows) {
                for (Map<String, String> field : row) {
                    String id = field.get("id");
                    // An entry with no id produces no card and takes up no width, so the next
                    // field starts at the same x.
                    if (id == null) {
                        continue;
                    }
                    // Example: the row [summary, priority, assignee] gives summary at x 0 width 5,
                    // priority at x 5 width 1, and assignee at x 6 width 5.
                    int width = determineWidthOfNamedField(id);
                    edn.append("{:id \"");
                    edn.append(mapFieldId(id));
                    edn.append("\" :x ");
                    edn.append(x);
                    edn.append(" :y ");
                    edn.append(y);
                    edn.append(" :w ");
                    edn.append(width);
                    edn.append(" :h 1}");
                    x += width;
                }
                // Every input row advances y, even a row that is empty or has only id-less
                // entries, and x restarts at 0 for the next row.
                y++;
                x = 0;
            }
            edn.append("]");
            return Either.right(edn.toString());
        } catch (IOException e) {
            // The parse failure is returned rather than thrown, so each caller logs it and skips
            // only its own configuration or project.
            return Either.left(e);
        }
    }
}
