/*
 * Records the issue's status id under "status" and, when a status exists, asks the context to
 * include its status map.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.status.Status;

import java.util.Map;

class StatusNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "status";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        Status status = issue.getStatusObject();
        if ( status != null ) {
            IssueAttributeCollector.putStringInAttributes(attributes, ATTRIBUTE_KEY, status.getId());
            // Unlike the resolution collector, this one raises the map flag only when the issue
            // has a status.
            context.setIncludeIssueStatusMap();
        }
    }
}
