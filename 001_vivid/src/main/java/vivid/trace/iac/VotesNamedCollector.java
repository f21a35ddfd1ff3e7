/*
 * Records the issue's vote count under the "vote" key as a long through putLongInAttributes; the
 * returned Option is not used here.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class VotesNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "vote";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }
    
    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putLongInAttributes(attributes, ATTRIBUTE_KEY, issue.getVotes());
    }
}
