package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class ComponentsSystemFieldCollector extends SystemFieldCollector {

  public ComponentsSystemFieldCollector() {
    super(":jira.issue-field.system/components");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // A null collection writes nothing; an empty one is still passed on to be joined.
    if (issue.getComponents() != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, id(), issue.getComponents().stream().map(IssueFieldCollector.ComponentNameFn).collect(Collectors.toList()));
  }
}
