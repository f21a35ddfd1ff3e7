/*
 * Writes the remaining estimate, read from getEstimate, into the attributes as a short duration
 * string from the context's formatShortDuration, under this collector's id. A null estimate writes
 * nothing.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class TimeEstimateRemainingSystemFieldCollector extends SystemFieldCollector {

  public TimeEstimateRemainingSystemFieldCollector() {
    super(":jira.issue-field.system/time-estimate-remaining");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    if (issue.getEstimate() != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), context.formatShortDuration(issue.getEstimate()));
  }
}
