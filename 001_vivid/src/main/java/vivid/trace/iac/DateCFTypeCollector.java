/*
 * Stores a date custom field's value under the custom field id as a value typed "date", holding
 * the epoch milliseconds as a decimal string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Date;
import java.util.Map;

class DateCFTypeCollector extends CFTypeCollector {

    DateCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        DateCFType cftype = (DateCFType)customField.getCustomFieldType();
        Date date = cftype.getValueFromIssue(customField, issue);
        // An empty field writes nothing. For example, a Date 1000 ms after the epoch is stored as
        // typed value "date" with the string "1000".
        if (date != null) {
            attributes.put(customFieldIdStr, IssueAttributeCollector.typedValue("date", Long.toString(date.getTime())));
        }
    }

}
