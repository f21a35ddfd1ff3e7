/*
 * Writes the issue's original estimate into the attributes as a short duration string from the
 * context's formatShortDuration, under this collector's id. When the issue has no original
 * estimate, nothing is written.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class TimeEstimateOriginalSystemFieldCollector extends SystemFieldCollector {

  public TimeEstimateOriginalSystemFieldCollector() {
    super(":jira.issue-field.system/time-estimate-original");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // Seconds, formatted short, such as "1d 2h".
    if (issue.getOriginalEstimate() != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), context.formatShortDuration(issue.getOriginalEstimate()));
  }
}
