/*
 * Turns a cascading select field's value into one string under the custom field id: the parent
 * option's value, optionally followed by " - " and the child option's value.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.CascadingSelectCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class CascadingSelectCFTypeCollector extends CFTypeCollector {

    CascadingSelectCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        CascadingSelectCFType cftype = (CascadingSelectCFType)customField.getCustomFieldType();
        Map<String, Option> value = cftype.getValueFromIssue(customField, issue);
        if (value != null) {
            // The value map holds the parent option under the null key and the child under "1".
            // Without a parent nothing is written, even when a child is present.
            Option parentValue = value.containsKey(null) ? value.get(null) : null;
            if (parentValue != null) {
                StringBuilder s = new StringBuilder(parentValue.getValue());
                Option childValue = value.containsKey("1") ? value.get("1") : null;
                if (childValue != null) {
                    s.append(" - ");
                    s.append(childValue.getValue());
                }
                // For example, parent "Europe" with child "France" gives "Europe - France"; with
                // no child it gives just "Europe".
                IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, s.toString());
            }
        }
    }

}
