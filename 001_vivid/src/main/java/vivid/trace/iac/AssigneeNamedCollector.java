/*
 * Records the issue's assignee under the "assignee" key, passing the collector context to the
 * shared user helper, which decides how the user is written.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class AssigneeNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "assignee";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putUserInAttributes(
                attributes, ATTRIBUTE_KEY, issue.getAssignee(), context);
    }

}
