/*
 * Writes the issue's reporter into the attributes under this collector's id, passing the user and
 * the shared collector context to IssueFieldCollector's user helper.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class ReporterSystemFieldCollector extends SystemFieldCollector {

  public ReporterSystemFieldCollector() {
    super(":jira.issue-field.system/reporter");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putUserInAttributes(attributes, id(), issue.getReporter(), context);
  }
}
