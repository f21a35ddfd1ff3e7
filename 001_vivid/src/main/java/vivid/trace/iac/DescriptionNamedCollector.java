/*
 * Writes the issue's description under the "description" key through the shared string helper,
 * passing the value without a null check; attributeName reports the same key.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class DescriptionNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "description";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putStringInAttributes(attributes, ATTRIBUTE_KEY, issue.getDescription());
    }
}
