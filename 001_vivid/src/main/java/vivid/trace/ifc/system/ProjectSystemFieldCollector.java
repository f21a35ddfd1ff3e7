package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class ProjectSystemFieldCollector extends SystemFieldCollector {

  public ProjectSystemFieldCollector() {
    super(":jira.issue-field.system/project");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    Project project = issue.getProjectObject();
    // The project is stored by numeric id and noted once in the project map.
    if (project != null)
      IssueFieldCollector.noteProject(context, project, IssueFieldCollector.putLongInAttributes(attributes, id(), project.getId()));
  }
}
