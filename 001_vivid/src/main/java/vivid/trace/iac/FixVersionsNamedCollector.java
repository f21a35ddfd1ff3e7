/*
 * Stores the names of an issue's fix versions under the "fixversions" key as one joined string,
 * each name taken through the shared version-name function.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

class FixVersionsNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "fixversions";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        Collection<Version> fixVersions = issue.getFixVersions();
        // A null collection leaves the key unset, while an empty one still reaches the join
        // helper.
        if (fixVersions != null) {
            IssueAttributeCollector.putJoinedStringsInAttributes(
                    attributes, ATTRIBUTE_KEY, fixVersions.stream()
                            .map(IssueAttributeCollector.VersionNameFn)
                            .collect(Collectors.toList()));
        }
    }

}
