/*
 * Copies the string value of a renderable-text custom field into the attribute map under this
 * field's id string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class RenderableTextCFTypeCollector extends CFTypeCollector {
    RenderableTextCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        final RenderableTextCFType cftype = (RenderableTextCFType)customField.getCustomFieldType();
        String value = cftype.getValueFromIssue(customField, issue);
        // Unlike the project and select collectors, there is no null check here; an empty field's
        // null goes straight to putStringInAttributes.
        IssueAttributeCollector.putStringInAttributes(attributes, customFieldIdStr, value);
    }
}
