/*
 * Upgrades the plugin's Active Objects data to model version 104010 and seeds per-project
 * defaults. upgrade first migrates the access-control and project-configuration tables. It then
 * walks every project from ProjectManager and creates two rows for each: a configuration entry
 * that sets the issue-context trace display format to "webpanel", and an access-control entry that
 * gives the system principal "everyone" the project contextual trace visibility aspect. The
 * literal strings are the fixed values kept from 1.4.1.
 */
package vivid.trace.ao.v1_4_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import java.util.Arrays;

import vivid.lib.Strings;
import vivid.cherimoya.annotation.Constant;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.v2021_1.ProjectConfigurationAO;

public class V104010_UpgradeTask_00_All implements ActiveObjectsUpgradeTask {
	
	@Constant(rationale = "Value as extracted from version 1.4.1")
	private static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY_1_4_1 = "issueContextTraceDisplayFormat";

	@Constant(rationale = "Value as extracted from version 1.4.1")
    private static final String DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_SETTING_1_4_1 = "webpanel";
	
	@Constant(rationale = "Value as extracted from version 1.4.1")
    private static final String AO_OBJECT_PROJECT_1_4_1 = "project";

	@Constant(rationale = "Value as extracted from version 1.4.1")
	private static final String ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY_1_4_1 = "projectContextualTraceVisibility";

	
	@Constant(rationale = "Value as extracted from version 1.4.1")
	private static final String TYPE_system_1_4_1 = "system";
	
	@Constant(rationale = "Value as extracted from version 1.4.1")
	private static final String ID_everyone_1_4_1 = "everyone";
	

	/**
	 * getModelVersion parses this string, and Active Objects compares it with the stored model
	 * version to decide whether this task runs.
	 */
	@Constant
	public static final String ACTIVE_OBJECTS_MODEL_VERSION_104010 = "104010";

	private final ProjectManager projectManager;
	
    public V104010_UpgradeTask_00_All(@ComponentImport ProjectManager projectManager) {
		this.projectManager = projectManager;
	}

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_104010);
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
        // Migrate before any create so both tables exist with the current schema when rows are
        // inserted.
        activeObjects.migrate(
        		  AccessControlAO.class
        		, ProjectConfigurationAO.class)
        ;
        
        // A project list with no entries leaves only the migrated tables; otherwise each project
        // gets exactly one row of each kind.
        var projects = projectManager.getProjectObjects();
        for (var project : projects) {
        	setDefaultSettingsForIssueContextTraceDisplayFormat(activeObjects, project);
        	setDefaultSettingsForProjectContextualTraceVisibility(activeObjects, project);
        }
    }


	private void setDefaultSettingsForIssueContextTraceDisplayFormat(ActiveObjects activeObjects, Project project) {
		// Map keys are column names: P holds the project id, K the setting key, V its default
		// value.
		activeObjects.create(ProjectConfigurationAO.class
				,HashMap
					.<String, Object>of(
						  "P", project.getId()
						,"K", ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY_1_4_1
						,"V", DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_SETTING_1_4_1
			)
			.toJavaMap());
	}

    private void setDefaultSettingsForProjectContextualTraceVisibility(ActiveObjects activeObjects, Project project) {
    	// The object identifier is the CSV encoding of the object type "project" followed by the
    	// project id as text.
    	String object = Strings.writeToCsvString(Arrays.asList(AO_OBJECT_PROJECT_1_4_1, project.getId().toString()));
    	// PTYPE and PID name the principal, here the system-wide "everyone".
    	activeObjects.create(AccessControlAO.class,
				HashMap.<String, Object>of("OBJ", object,
						"ASPECT", ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY_1_4_1,
						"PTYPE", TYPE_system_1_4_1,
						"PID", ID_everyone_1_4_1)
					.toJavaMap());
	}
}
