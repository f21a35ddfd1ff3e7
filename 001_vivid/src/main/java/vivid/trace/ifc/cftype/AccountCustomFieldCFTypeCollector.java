/*
 * Writes the name of the account that an account-type custom field holds into the attributes map.
 * The stored value is read as a Double. Reflection then calls the type's getAccount(Double),
 * followed by getName() on the account it returns.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.lang.reflect.Method;
import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class AccountCustomFieldCFTypeCollector extends ReflectiveCFTypeCollector {

  public AccountCustomFieldCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    CustomFieldType cftype = customField.getCustomFieldType();
    // The cast assumes the field type stores a Double; any other value type throws
    // ClassCastException here, outside the try block.
    Double value = (Double) cftype.getValueFromIssue(customField, issue);
    try {
      // Option.get throws if the method is not found, which the catch below absorbs.
      Method m_getAccount = getMethod(cftype.getClass(), "getAccount", Double.class).get();
      Object o_account = m_getAccount.invoke(cftype, value);

      Method m_getName = getMethod(o_account.getClass(), "getName").get();
      Object o_accountName = m_getName.invoke(o_account);
      IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, o_accountName.toString());
    } catch (Exception exception) {
    }
  }
}
