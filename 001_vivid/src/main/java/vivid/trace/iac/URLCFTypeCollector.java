package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

class URLCFTypeCollector extends CFTypeCollector {
    URLCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        final URLCFType cftype = (URLCFType)customField.getCustomFieldType();
        String value = (String)cftype.getValueFromIssue(customField, issue);
        if ( value != null )
            attributes.put(customFieldIdStr, IssueAttributeCollector.typedValue("url", value));
    }
}
