/*
 * Writes a cascading select value into the attributes as one string. The text is the parent
 * option's value, followed by " - " and the child option's value when a child is set.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.CascadingSelectCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class CascadingSelectCFTypeCollector extends CFTypeCollector {
  public CascadingSelectCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    CascadingSelectCFType cftype = (CascadingSelectCFType) customField.getCustomFieldType();
    Map<String, Option> value = cftype.getValueFromIssue(customField, issue);
    // A null map means the field is unset, and nothing is written.
    if (value != null) {
      // The parent option is keyed by null, the child option by "1"
      Option parentValue = value.containsKey(null) ? value.get(null) : null;
      // A child is only looked at when a parent exists; for example, parent "A" with child "B"
      // gives "A - B", and parent "A" alone gives "A".
      if (parentValue != null) {
        StringBuilder s = new StringBuilder(parentValue.getValue());
        Option childValue = value.containsKey("1") ? value.get("1") : null;
        if (childValue != null)
          s.append(" - ").append(childValue.getValue());
        IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, s.toString());
      }
    }
  }
}
