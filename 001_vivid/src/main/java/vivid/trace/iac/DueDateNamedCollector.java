/*
 * Writes the issue's due date under the "duedate" key through the shared date helper, passing it
 * without a null check; attributeName reports the same key.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class DueDateNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "duedate";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putDateInAttributes(attributes, ATTRIBUTE_KEY, issue.getDueDate());
    }
}
