/*
 * Copies an account custom field's name into the attributes map by reflection, because the field
 * type is held only as a plain CustomFieldType. The numeric value read from the issue goes to the
 * type's getAccount method, and getName on the returned object gives the string stored under the
 * custom field id.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.lang.reflect.Method;
import java.util.Map;

class AccountCustomFieldCFTypeCollector extends ReflectiveCFTypeCollector {

    public AccountCustomFieldCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        CustomFieldType cftype = customField.getCustomFieldType();
        Double value = (Double)cftype.getValueFromIssue(customField, issue);
        // Any exception inside this block ends collection and leaves this field out of the
        // attributes map. This includes get() on an absent getMethod result, a null account, or a
        // failing invoke.
        try {
            Method getAccountMethod =
                    getMethod(cftype.getClass(), "getAccount", Double.class)
                            .get();
            Object account = getAccountMethod.invoke(cftype, value);
            Method getNameMethod =
                    getMethod(account.getClass(), "getName")
                            .get();
            Object accountName = getNameMethod.invoke(account);
            IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, accountName.toString());
        } catch (Exception e) {
            return;
        }
    }

}
