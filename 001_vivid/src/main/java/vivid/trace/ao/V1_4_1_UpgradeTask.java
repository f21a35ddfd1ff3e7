/*
 * Active Objects upgrade task to model version 104010 that writes default rows for every Jira
 * project. upgrade migrates the AccessControlAO and ProjectConfigurationAO tables, then visits
 * each project and inserts one ProjectConfigurationAO row and one AccessControlAO row for it. All
 * row values come from fixed string constants plus the project id. Rows are inserted without
 * looking up existing ones.
 */
package vivid.trace.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

import vivid.cherimoya.annotation.Constant;
import vivid.trace.Static;

// Sets the default issue context trace display format and makes the
// project contextual trace visible to everyone, for every project.
@Scanned
public class V1_4_1_UpgradeTask implements ActiveObjectsUpgradeTask {

	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY_1_4_1 = "issueContextTraceDisplayFormat";
	
	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_SETTING_1_4_1 = "webpanel";

	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String AO_OBJECT_PROJECT_1_4_1 = "project";
	
	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY_1_4_1 = "projectContextualTraceVisibility";

	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String TYPE_system_1_4_1 = "system";

	@Constant (rationale = "Value as extracted from version 1.4.1")
	private static final String ID_everyone_1_4_1 = "everyone";
	
	private final ProjectManager projectManager;
	
	public V1_4_1_UpgradeTask(@ComponentImport ProjectManager projectManager) {
		this.projectManager = projectManager;
	}
	
    public ModelVersion getModelVersion() {
        // 104010 is above the 104000 of V1_4_UpgradeTask, and Active Objects runs pending tasks in
        // model version order, so that task's data is already in place when this one runs.
        return ModelVersion.valueOf("104010");
    }

    public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
    	// Both tables this task writes to are brought to their current schema before any create
    	// call touches them.
    	activeObjects.migrate(AccessControlAO.class, ProjectConfigurationAO.class);
    	List<Project> projects = projectManager.getProjectObjects();
    	for (Project project : projects) {
    		setDefaultSettingsForIssueContextTraceDisplayFormat(activeObjects, project);
    		setDefaultSettingsForProjectContextualTraceVisibility(activeObjects, project);
    	}
    }

	private void setDefaultSettingsForIssueContextTraceDisplayFormat(ActiveObjects activeObjects, Project project) {
		// Writes the key issueContextTraceDisplayFormat with value webpanel under this project's
		// id.
		activeObjects.create(ProjectConfigurationAO.class, 
			ImmutableMap.<String, Object>builder()
				.put(ProjectConfigurationAO.PROJECT_ID_KEY, project.getId())
				.put(ProjectConfigurationAO.KEY_KEY, ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY_1_4_1)
				.put(ProjectConfigurationAO.VALUE_KEY, DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_SETTING_1_4_1).build());
	}

	private void setDefaultSettingsForProjectContextualTraceVisibility(ActiveObjects activeObjects, Project project) {
		// Encodes the pair of object type and project id with Static.writeToCsvString; for project
		// id 10000 the two fields are project and 10000.
		String object = Static.writeToCsvString(Arrays.asList(new String[] { AO_OBJECT_PROJECT_1_4_1, project.getId().toString() }));
		// Grants the projectContextualTraceVisibility aspect on this project's object to the
		// principal of type system with id everyone. The map keys are raw column names and must
		// match the AccessControlAO columns.
		activeObjects.create(AccessControlAO.class, 
			ImmutableMap.<String, Object>builder()
				.put("OBJ", object)
				.put("ASPECT", ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY_1_4_1)
				.put("PTYPE", TYPE_system_1_4_1)
				.put("PID", ID_everyone_1_4_1).build());
	}
	
}
