/*
 * Writes a number custom field into the attributes, formatted by the number tool from the
 * IssueFieldCollector context.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class NumberCFTypeCollector extends CFTypeCollector {

  public NumberCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    NumberCFType cftype = (NumberCFType) customField.getCustomFieldType();
    Double value = cftype.getValueFromIssue(customField, issue);
    if (value != null)
      attributes.put(customFieldIdStr, context.getNumberTool().format(value.toString()));
  }


}
