/*
 * Reads a URL custom field's string from an issue and stores it under the field's id, tagged "url"
 * by the shared typed-value helper.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class URLCFTypeCollector extends CFTypeCollector {
    public URLCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueFieldCollector context) {
        // The field's type must be URLCFType, or this cast throws ClassCastException.
        final URLCFType cftype = (URLCFType)customField.getCustomFieldType();
        String value = cftype.getValueFromIssue(customField, issue);
        // A null value writes nothing, leaving any existing entry under this key; an empty string
        // is still stored.
        if ( value != null )
            attributes.put(customFieldIdStr, IssueFieldCollector.typedValue("url", value));
    }
}
