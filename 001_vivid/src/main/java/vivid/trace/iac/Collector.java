/*
 * Declares the one operation each collector provides: writing one issue's values into a shared
 * attributes map.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

/**
 * Collector base abstraction type.
 */
interface Collector {
    void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context);
}
