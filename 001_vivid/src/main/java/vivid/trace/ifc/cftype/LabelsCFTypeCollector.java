/*
 * Writes a labels custom field into the attributes as one joined string of the label names.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.LabelsCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.label.Label;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class LabelsCFTypeCollector extends CFTypeCollector {

  public LabelsCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    LabelsCFType cftype = (LabelsCFType) customField.getCustomFieldType();
    Set<Label> value = cftype.getValueFromIssue(customField, issue);
    // A null set writes nothing. An empty set still reaches putJoinedStringsInAttributes with an
    // empty list, and names follow the set's iteration order.
    if (value != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr, value.stream().map(IssueFieldCollector.LabelNameFn).collect(Collectors.toList()));
  }
}
