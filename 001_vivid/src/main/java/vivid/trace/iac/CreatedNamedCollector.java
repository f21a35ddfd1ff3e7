/*
 * Writes the issue's creation timestamp under the "created" key through the shared date helper;
 * attributeName reports the same key.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class CreatedNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "created";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putDateInAttributes(attributes, ATTRIBUTE_KEY, issue.getCreated());
    }

}
