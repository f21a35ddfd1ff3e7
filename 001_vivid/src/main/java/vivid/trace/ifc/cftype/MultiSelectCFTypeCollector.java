/*
 * Writes a multi-select custom field into the attributes as one joined string built from the
 * chosen options' names.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class MultiSelectCFTypeCollector extends CFTypeCollector {

  public MultiSelectCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    MultiSelectCFType cftype = (MultiSelectCFType) customField.getCustomFieldType();
    Collection<Option> value = cftype.getValueFromIssue(customField, issue);
    if (value != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr, value.stream().map(IssueFieldCollector.OptionNameFn).collect(Collectors.toList()));
  }
}
