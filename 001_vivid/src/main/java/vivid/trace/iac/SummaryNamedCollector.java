/*
 * Copies the issue's summary text into the attribute map under the "summary" key, passing it
 * unchanged to putStringInAttributes.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class SummaryNamedCollector implements NamedCollector {
    static final String ATTRIBUTE_KEY = "summary";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putStringInAttributes(attributes, ATTRIBUTE_KEY, issue.getSummary());
    }
}
