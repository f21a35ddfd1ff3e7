/*
 * Copies the text of a text-area custom field into the attribute map under this field's id string.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class TextAreaCFTypeCollector extends CFTypeCollector {
    public TextAreaCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
        final TextAreaCFType cftype = (TextAreaCFType) customField.getCustomFieldType();
        String value = cftype.getValueFromIssue(customField, issue);
        // There is no null check here; an empty field's null value is handed straight to
        // putStringInAttributes.
        IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, value);
    }
}
