/*
 * Writes a project picker custom field into the attributes as the selected project's name.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class ProjectCFTypeCollector extends CFTypeCollector {

  public ProjectCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    ProjectCFType cftype = (ProjectCFType) customField.getCustomFieldType();
    Project project = cftype.getValueFromIssue(customField, issue);
    // An unset field gives a null project and writes nothing.
    if (project != null)
      IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, project.getName());
  }
}
