/*
 * Writes the file names of an issue's attachments into the attributes as one joined value under
 * this collector's id. A null attachment list writes nothing, and a null attachment in the list
 * becomes a null entry rather than being dropped.
 */
package vivid.trace.ifc.system;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class AttachmentsSystemFieldCollector extends SystemFieldCollector {

  public AttachmentsSystemFieldCollector() {
    super(":jira.issue-field.system/attachments");
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    // The attachments' file names are joined into one attribute.
    if (issue.getAttachments() != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, id(), issue.getAttachments().stream().map(a -> a != null ? a.getFilename() : null).collect(Collectors.toList()));
  }
}
