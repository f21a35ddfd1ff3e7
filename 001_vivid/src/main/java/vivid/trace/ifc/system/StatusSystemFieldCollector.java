package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.status.Status;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class StatusSystemFieldCollector extends SystemFieldCollector {

  public StatusSystemFieldCollector() {
    super(":jira.issue-field.system/status");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    Status status = issue.getStatus();
    // Only the status id is stored; the flag asks for the status map when a status exists.
    if (status != null) {
      IssueFieldCollector.putStringInAttributes(attributes, id(), status.getId());
      context.setIncludeIssueStatusMap();
    }
  }
}
