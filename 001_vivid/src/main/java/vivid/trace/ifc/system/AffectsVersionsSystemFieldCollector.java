package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class AffectsVersionsSystemFieldCollector extends SystemFieldCollector {

  public AffectsVersionsSystemFieldCollector() {
    super(":jira.issue-field.system/affects-versions");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // A null collection writes nothing; an empty one is still passed on to be joined.
    if (issue.getAffectedVersions() != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, id(), issue.getAffectedVersions().stream().map(IssueFieldCollector.VersionNameFn).collect(Collectors.toList()));
  }
}
