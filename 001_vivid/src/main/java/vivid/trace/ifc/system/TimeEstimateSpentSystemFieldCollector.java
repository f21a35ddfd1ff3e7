/*
 * Writes the time spent, read from getTimeSpent, into the attributes as a short duration string
 * from the context's formatShortDuration, under this collector's id. A null value writes nothing.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class TimeEstimateSpentSystemFieldCollector extends SystemFieldCollector {

  public TimeEstimateSpentSystemFieldCollector() {
    super(":jira.issue-field.system/time-estimate-spent");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    if (issue.getTimeSpent() != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), context.formatShortDuration(issue.getTimeSpent()));
  }
}
