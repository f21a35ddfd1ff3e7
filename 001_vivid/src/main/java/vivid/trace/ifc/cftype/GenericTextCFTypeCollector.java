/*
 * Copies a generic text custom field value straight into the attributes under the field's key.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class GenericTextCFTypeCollector extends CFTypeCollector {

  public GenericTextCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    GenericTextCFType cftype = (GenericTextCFType) customField.getCustomFieldType();
    String value = cftype.getValueFromIssue(customField, issue);
    // There is no null check here, so an unset field passes null to putStringInAttributes as it
    // is.
    IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, value);
  }

}
