/*
 * Copies an epic label field's value into the attributes map under the custom field id, but only
 * when the field type returns a string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class EpicLabelCFTypeCollector extends CFTypeCollector {

    public EpicLabelCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        CustomFieldType cftype = customField.getCustomFieldType();
        Object value = cftype.getValueFromIssue(customField, issue);
        // The instanceof test also rejects null, so an empty field or a value of any other type
        // writes nothing.
        if (value instanceof String) {
            IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, (String)value);
        }
    }

}
