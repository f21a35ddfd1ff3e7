/*
 * Writes the issue's last-updated date into the attributes, keyed by this collector's id, by
 * passing it straight to IssueFieldCollector's date helper.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class UpdatedSystemFieldCollector extends SystemFieldCollector {

  public UpdatedSystemFieldCollector() {
    super(":jira.issue-field.system/updated");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putDateInAttributes(attributes, id(), issue.getUpdated());
  }
}
