/*
 * Records the text of the option chosen in a single-select custom field under this field's id
 * string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class SelectCFTypeCollector extends CFTypeCollector {
    SelectCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        // The cast assumes the field's type is SelectCFType; any other type throws
        // ClassCastException here.
        final SelectCFType cftype = (SelectCFType)customField.getCustomFieldType();
        // The value of a select field is taken to be an Option
        Option value = cftype.getValueFromIssue(customField, issue);
        // An unset field gives a null Option and no attribute is written; otherwise the option's
        // value string is stored.
        if ( value != null )
            IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, value.getValue());
    }
}
