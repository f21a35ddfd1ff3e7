/*
 * Writes a text custom field's value under the custom field id, casting the field type to
 * GenericTextCFType to get the value as a String.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class GenericTextCFTypeCollector extends CFTypeCollector {

    GenericTextCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        GenericTextCFType cftype = (GenericTextCFType)customField.getCustomFieldType();
        String value = cftype.getValueFromIssue(customField, issue);
        // Unlike the epic label collector, the value is passed on without a null check, so an
        // empty field is left to the shared string helper.
        IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, value);
    }

}
