/*
 * Writes the name of the workflow that the shared factory's workflow manager returns for the
 * issue, under this collector's id. When the manager returns no workflow, nothing is written.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.JiraWorkflow;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class WorkflowSystemFieldCollector extends SystemFieldCollector {

  public WorkflowSystemFieldCollector() {
    super(":jira.issue-field.system/workflow");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    JiraWorkflow workflow = context.factory.workflowManager.getWorkflow(issue);
    if (workflow != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), workflow.getName());
  }
}
