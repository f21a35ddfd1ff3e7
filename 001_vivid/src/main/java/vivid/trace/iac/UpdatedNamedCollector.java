/*
 * Records the issue's last-updated timestamp under the "updated" key, with formatting and null
 * handling left to putDateInAttributes.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class UpdatedNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "updated";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }
    
    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putDateInAttributes(attributes, ATTRIBUTE_KEY, issue.getUpdated());
    }
}
