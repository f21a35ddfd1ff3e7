/*
 * Records the issue's watcher count under the "watch" key as a long through putLongInAttributes;
 * the returned Option is not used here.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class WatchersNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "watch";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }
    
    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        IssueAttributeCollector.putLongInAttributes(attributes, ATTRIBUTE_KEY, issue.getWatches());
    }
}
