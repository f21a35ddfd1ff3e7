/*
 * Records the name of the project chosen in a project custom field, keyed by this field's id
 * string, reading the value through the field's own ProjectCFType.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;

import java.util.Map;

class ProjectCFTypeCollector extends CFTypeCollector {
    ProjectCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        final ProjectCFType cftype = (ProjectCFType)customField.getCustomFieldType();
        Project project = cftype.getValueFromIssue(customField, issue);
        // An empty field yields a null project, and the attribute is then left out rather than
        // written.
        if ( project != null )
            IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, project.getName());
    }
}
