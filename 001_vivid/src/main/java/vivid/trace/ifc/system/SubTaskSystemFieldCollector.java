/*
 * Writes the issue keys of an issue's sub-tasks into the attributes as one joined value under this
 * collector's id. A null sub-task list writes nothing, and a null sub-task becomes a null entry in
 * the list that is joined.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class SubTaskSystemFieldCollector extends SystemFieldCollector {

  public SubTaskSystemFieldCollector() {
    super(":jira.issue-field.system/sub-tasks");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // The sub-tasks' issue keys are joined into one attribute.
    if (issue.getSubTaskObjects() != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, id(), issue.getSubTaskObjects().stream().map(i -> i != null ? i.getKey() : null).collect(Collectors.toList()));
  }
}
