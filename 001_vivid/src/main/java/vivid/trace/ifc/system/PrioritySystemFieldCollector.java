package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.priority.Priority;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class PrioritySystemFieldCollector extends SystemFieldCollector {

  public PrioritySystemFieldCollector() {
    super(":jira.issue-field.system/priority");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    Priority priority = issue.getPriority();
    // Only the priority id is stored; the flag asks for the priority map when a priority exists.
    if (priority != null) {
      IssueFieldCollector.putStringInAttributes(attributes, id(), priority.getId());
      context.setIncludeIssuePriorityMap();
    }
  }
}
