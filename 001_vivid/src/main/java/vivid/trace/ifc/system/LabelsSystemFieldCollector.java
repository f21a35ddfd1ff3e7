/*
 * Writes an issue's labels into the attributes as one joined value under this collector's id. Each
 * label is first turned into a string by IssueFieldCollector.LabelNameFn, and the list is built in
 * the order the label set yields them.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class LabelsSystemFieldCollector extends SystemFieldCollector {

  public LabelsSystemFieldCollector() {
    super(":jira.issue-field.system/labels");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // A null set writes nothing; label names are joined into one attribute.
    if (issue.getLabels() != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, id(), issue.getLabels().stream().map(IssueFieldCollector.LabelNameFn).collect(Collectors.toList()));
  }
}
