/*
 * Records the issue's reporter under the "reporter" key, leaving the conversion of the user object
 * to putUserInAttributes, which also receives the shared collector context.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class ReporterNamedCollector implements NamedCollector {
    static final String ATTRIBUTE_KEY = "reporter";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putUserInAttributes(attributes, ATTRIBUTE_KEY, issue.getReporter(), context);
    }
}
