/*
 * Writes the issue's environment text into the attributes, keyed by this collector's id, by
 * passing it straight to IssueFieldCollector's string helper without checking it first.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class EnvironmentSystemFieldCollector extends SystemFieldCollector {

  public EnvironmentSystemFieldCollector() {
    super(":jira.issue-field.system/environment");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putStringInAttributes(attributes, id(), issue.getEnvironment());
  }
}
