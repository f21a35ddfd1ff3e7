/*
 * Writes a multi-group custom field into the attributes as one joined string built from the group
 * names.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.MultiGroupCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class MultiGroupCFTypeCollector extends CFTypeCollector {

  public MultiGroupCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    MultiGroupCFType cftype = (MultiGroupCFType) customField.getCustomFieldType();
    Collection<Group> value = cftype.getValueFromIssue(customField, issue);
    // Only a null collection is skipped. Groups are mapped through GroupNameFn in the collection's
    // order before the join.
    if (value != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr, value.stream().map(IssueFieldCollector.GroupNameFn).collect(Collectors.toList()));
  }
}
