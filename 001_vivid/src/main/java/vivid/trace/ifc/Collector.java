/*
 * Single-method contract each field extractor implements, writing into the shared attribute map.
 */
package vivid.trace.ifc;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

public interface Collector {
  void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context);
}
