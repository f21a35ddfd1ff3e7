/*
 * Records the parent issue as a plain key string, not as an id or object, through
 * IssueFieldCollector's string helper under this collector's id.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class ParentSystemFieldCollector extends SystemFieldCollector {

  public ParentSystemFieldCollector() {
    super(":jira.issue-field.system/parent");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // A sub-task stores its parent's issue key; other issues write nothing.
    if (issue.getParentObject() != null)
      IssueFieldCollector.putStringInAttributes(attributes, id(), issue.getParentObject().getKey());
  }
}
