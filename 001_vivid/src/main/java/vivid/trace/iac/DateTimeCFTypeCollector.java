/*
 * Stores a date-time custom field's value under the custom field id as a value typed "datetime",
 * keeping the full epoch milliseconds as a decimal string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Date;
import java.util.Map;

class DateTimeCFTypeCollector extends CFTypeCollector {

    public DateTimeCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        DateTimeCFType cftype = (DateTimeCFType)customField.getCustomFieldType();
        Date date = cftype.getValueFromIssue(customField, issue);
        // Only a non-null value is written. The "datetime" tag is what tells this entry apart from
        // the "date" entries written by DateCFTypeCollector.
        if (date != null) {
            attributes.put(customFieldIdStr, IssueAttributeCollector.typedValue("datetime", Long.toString(date.getTime())));
        }
    }

}
