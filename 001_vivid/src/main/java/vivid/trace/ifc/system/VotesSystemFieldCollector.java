/*
 * Writes the issue's vote count from getVotes into the attributes as a long, keyed by this
 * collector's id, through IssueFieldCollector's long helper.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class VotesSystemFieldCollector extends SystemFieldCollector {

  public VotesSystemFieldCollector() {
    super(":jira.issue-field.system/votes");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    IssueFieldCollector.putLongInAttributes(attributes, id(), issue.getVotes());
  }
}
