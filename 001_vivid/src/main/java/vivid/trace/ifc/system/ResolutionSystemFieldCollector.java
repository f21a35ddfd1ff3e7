package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class ResolutionSystemFieldCollector extends SystemFieldCollector {

  public ResolutionSystemFieldCollector() {
    super(":jira.issue-field.system/resolution");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // Only the resolution id is stored; the flag is set even when unresolved.
    IssueFieldCollector.putStringInAttributes(attributes, id(), issue.getResolutionId());
    context.setIncludeIssueResolutionMap();
  }
}
