/*
 * Writes the value of an epic label field into the attributes, but only when the stored value is a
 * String.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class EpicLabelCFTypeCollector extends CFTypeCollector {

  public EpicLabelCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    CustomFieldType cftype = customField.getCustomFieldType();
    Object value = cftype.getValueFromIssue(customField, issue);
    // The instanceof test also rejects null, so an unset field or a value of another type writes
    // nothing.
    if (value instanceof String)
      IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, (String) value);
  }
}
