/*
 * Stores per-project trace settings as object/key/value rows through ObjectKeyValue, each
 * addressed by object type "project", the project's id and a setting key. Getters read the row
 * and, when there is none, fall back to a default: every artifact type, every issue link type, a
 * built-in item card layout, or the add-on-wide display format. Setters overwrite the whole value,
 * turning collections into a CSV string first. Quick-list settings are handed to
 * ContextualTraceConfigurationQuickList. Delete clears the chosen keys, and the trace-visibility
 * key also clears that project's visibility access control.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import vivid.lib.Strings;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.data.ContextualTraceConfigurationQuickList;
import vivid.trace.datatypes.ObjectKeyValue;

@Named
public class ProjectConfigurations {
    
    private final ActiveObjects activeObjects;
    private final AddOnConfiguration addOnConfiguration;
    private final ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList;
    private final IssueLinkTypeManager issueLinkTypeManager;
    private final IssueTypeManager issueTypeManager;
    private final TraceVisibilityAccessControl traceVisibilityAccessControl;
    
    @Inject
    public ProjectConfigurations(
        @ComponentImport ActiveObjects activeObjects,
        AddOnConfiguration addOnConfiguration,
        ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList,
        @ComponentImport IssueLinkTypeManager issueLinkTypeManager,
        @ComponentImport IssueTypeManager issueTypeManager,
        TraceVisibilityAccessControl traceVisibilityAccessControl
    ) {
        this.activeObjects = activeObjects;
        this.addOnConfiguration = addOnConfiguration;
        this.contextualTraceConfigurationQuickList = contextualTraceConfigurationQuickList;
        this.issueLinkTypeManager = issueLinkTypeManager;
        this.issueTypeManager = issueTypeManager;
        this.traceVisibilityAccessControl = traceVisibilityAccessControl;
    }
    
    /**
     * Each key names a setting row; a null list returns at once, and an empty list deletes
     * nothing.
     */
    public void delete(Project project, List<String> keys) {
        if (keys == null) {
            return;
        }
        
        // The trace-visibility key also has state held by the access control, which is cleared
        // here in addition to any row the loop below removes.
        if (keys.contains("trace-visibility")) {
            traceVisibilityAccessControl.deleteForProject(project);
        }
    
        for (var k : keys) {
            ObjectKeyValue.delete(
                activeObjects,
                projectCompositeKey(project, k)
            );
        }
    }
    
    /**
     * The project id is read each time getObjectId is called. For project id 10000 and key
     * "enabled-artifact-type-ids" this yields ("project", "10000", "enabled-artifact-type-ids").
     */
    private static ObjectKeyValue.CompositeKey projectCompositeKey(Project project, String key) {
        return new ObjectKeyValue.CompositeKey() {
            @Override
            public String getObjectType() {
                return "project";
            }
            
            @Override
            public String getObjectId() {
                return project.getId().toString();
            }
            
            @Override
            public String getKey() {
                return key;
            }
        };
    }
    
    public Set<String> getEnabledArtifactTypeIds(Project project) {
        var valueOption = ObjectKeyValue.getValue(
            activeObjects,
            projectCompositeKey(project, "enabled-artifact-type-ids")
        );
        // With no stored row there is no restriction, so every artifact type known to the issue
        // type manager is returned; once any value is saved, even a shorter list, it replaces that
        // default.
        return valueOption.isDefined()
            ? Strings.readFromCsvString(valueOption.get())
            : TraceComponents.allArtifactTypeIds(issueTypeManager)
            ;
    }
    
    public void setEnabledArtifactTypes(
        Project project,
        Collection<String> enabledArtifactTypeIds
    ) {
        // Overwrites rather than merges: saving {"1","3"} after {"1","2"} leaves only the CSV of
        // the new collection.
        ObjectKeyValue.updateOrCreate(
            activeObjects,
            projectCompositeKey(project, "enabled-artifact-type-ids"),
            Strings.writeToCsvString(enabledArtifactTypeIds)
        );
    }
    
    public Set<String> getEnabledIssueLinkTypeIds(Project project) {
        var valueOption = ObjectKeyValue.getValue(
            activeObjects,
            projectCompositeKey(project, "enabled-issue-link-type-ids")
        );
        // Same rule as artifact types: when no row exists, every issue link type is enabled.
        return valueOption.isDefined()
            ? Strings.readFromCsvString(valueOption.get())
            : TraceComponents.allIssueLinkTypeIds(issueLinkTypeManager)
            ;
    }
    
    public void setEnabledIssueLinkTypes(
        Project project,
        Collection<String> enabledIssueLinkTypeIds
    ) {
        ObjectKeyValue.updateOrCreate(
            activeObjects,
            projectCompositeKey(project, "enabled-issue-link-type-ids"),
            Strings.writeToCsvString(enabledIssueLinkTypeIds)
        );
    }
    
    public String getItemCardLayout(Project project) {
        var valueOption = ObjectKeyValue.getValue(
            activeObjects,
            projectCompositeKey(project, "issue-field-layout-json")
        );
        // The default layout places five system fields on a grid by x, y, width and height. Row 0
        // holds issue type, key and assignee with widths 1 + 4 + 5 = 10, and row 1 holds priority
        // and the two-row-high summary with widths 1 + 9 = 10.
        return valueOption.isDefined()
            ? valueOption.get()
            : "[{" +
                ":id \":jira.issue-field.system/issue-type\"" +
                " :x 0 :y 0 :w 1 :h 1" +
            "}{" +
                ":id \":jira.issue-field.system/key\"" +
                " :x 1 :y 0 :w 4 :h 1" +
            "}{" +
                ":id \":jira.issue-field.system/assignee\"" +
                " :x 5 :y 0 :w 5 :h 1" +
            "}{" +
                ":id \":jira.issue-field.system/priority\"" +
                " :x 0 :y 1 :w 1 :h 1" +
            "}{" +
                ":id \":jira.issue-field.system/summary\"" +
                " :x 1 :y 1 :w 9 :h 2" +
            "}]"
            ;
    }
    
    public void setItemCardLayout(Project project, String issueFields) {
        // The layout string is stored as given; nothing here parses or checks it, so whatever is
        // saved is what getItemCardLayout later returns.
        ObjectKeyValue.updateOrCreate(
            activeObjects,
            projectCompositeKey(project, "issue-field-layout-json"),
            issueFields
        );
    }
    
    /**
     * Returns only the project's own value, so callers can tell an explicit override from an
     * inherited one.
     */
    public Option<String> getIssueContextTraceDisplayFormat(Project project) {
        return ObjectKeyValue.getValue(
            activeObjects,
            projectCompositeKey(project, "issue-context-trace-display-format")
        );
    }
    
    public String getComputedIssueContextTraceDisplayFormat(Project project) {
        var projectValue = getIssueContextTraceDisplayFormat(project);
        // A project value, when present, wins over the add-on-wide setting.
        return projectValue.isDefined()
            ? projectValue.get()
            : addOnConfiguration.getIssueContextTraceDisplayFormat();
    }
    
    public void setIssueContextTraceDisplayFormat(Project project, String projectIssueContextDisplayPreference) {
        ObjectKeyValue.updateOrCreate(
            activeObjects,
            projectCompositeKey(project, "issue-context-trace-display-format"),
            projectIssueContextDisplayPreference
        );
    }
    
    /**
     * Quick-list storage belongs to the quick-list component; these four methods only pass the
     * project through.
     */
    public Option<String> getRawContextualTraceConfigurationQuickList(Project project) {
        return contextualTraceConfigurationQuickList.getProjectRawValue(project);
    }
    
    public String getComputedContextualTraceConfigurationQuickList(Project project) {
        return contextualTraceConfigurationQuickList.getProjectComputedValue(project);
    }
    
    public void setContextualTraceConfigurationQuickList(Project project, String value) {
        contextualTraceConfigurationQuickList.setProjectValue(project, value);
    }
    
    public void deleteContextualTraceConfigurationQuickList(Project project) {
        contextualTraceConfigurationQuickList.deleteProjectValue(project);
    }
    
}
