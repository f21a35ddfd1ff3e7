/*
 * Looks the issue's security level id up in the shared factory's issue security level manager and
 * writes the result under this collector's id. An issue without a level, or a factory without that
 * manager, writes nothing.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class SecurityLevelSystemFieldCollector extends SystemFieldCollector {

  public SecurityLevelSystemFieldCollector() {
    super(":jira.issue-field.system/security-level");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    Long securityLevelId = issue.getSecurityLevelId();
    // The level's name, not its id, is stored.
    if (securityLevelId != null && context.factory.issueSecurityLevelManager != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), context.factory.issueSecurityLevelManager.getIssueSecurityName(securityLevelId));
  }
}
