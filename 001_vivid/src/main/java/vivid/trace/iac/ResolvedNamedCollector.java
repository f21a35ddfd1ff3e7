/*
 * Records the issue's resolution date under the "resolution.date" key, with date formatting and
 * any null date left to putDateInAttributes.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class ResolvedNamedCollector implements NamedCollector {
    static final String ATTRIBUTE_KEY = "resolution.date";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }
    
    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putDateInAttributes(attributes, ATTRIBUTE_KEY, issue.getResolutionDate());
    }
}
