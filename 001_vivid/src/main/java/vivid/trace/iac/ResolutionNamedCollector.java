/*
 * Records the issue's resolution id under the "resolution" key as a string.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class ResolutionNamedCollector implements NamedCollector {
    static final String ATTRIBUTE_KEY = "resolution";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putStringInAttributes(attributes, ATTRIBUTE_KEY, issue.getResolutionId());
        // Flags the context to include its resolution map; this happens on every call, even when
        // the resolution id is null.
        context.setIncludeIssueResolutionMap();
    }
}
