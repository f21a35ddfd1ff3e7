package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class IssueTypeSystemFieldCollector extends SystemFieldCollector {

  public IssueTypeSystemFieldCollector() {
    super(":jira.issue-field.system/issue-type");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // Only the issue type id is stored; the flag asks for the issue type map.
    IssueFieldCollector.putStringInAttributes(attributes, id(), issue.getIssueTypeId());
    context.setIncludeIssueTypeMap();
  }
}
