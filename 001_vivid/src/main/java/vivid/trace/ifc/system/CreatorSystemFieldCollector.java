/*
 * Writes the issue's creator into the attributes under this collector's id, passing the user and
 * the shared collector context to IssueFieldCollector's user helper.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class CreatorSystemFieldCollector extends SystemFieldCollector {

  public CreatorSystemFieldCollector() {
    super(":jira.issue-field.system/creator");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putUserInAttributes(attributes, id(), issue.getCreator(), context);
  }
}
