/*
 * Writes the issue's key into the attributes, keyed by this collector's id, by passing it straight
 * to IssueFieldCollector's string helper.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class KeySystemFieldCollector extends SystemFieldCollector {

  public KeySystemFieldCollector() {
    super(":jira.issue-field.system/key");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putStringInAttributes(attributes, id(), issue.getKey());
  }
}
