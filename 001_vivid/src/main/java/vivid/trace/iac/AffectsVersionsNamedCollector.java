/*
 * Stores the names of an issue's affected versions under the "affectsversions" key as one joined
 * string; attributeName reports the same key.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

class AffectsVersionsNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "affectsversions";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        Collection<Version> affectedVersions = issue.getAffectedVersions();
        // A null collection leaves the key unset. An empty collection is still passed to the join
        // helper, which then decides what is written.
        if (affectedVersions != null) {
            IssueAttributeCollector.putJoinedStringsInAttributes(
                    attributes, ATTRIBUTE_KEY, affectedVersions.stream()
                            .map(IssueAttributeCollector.VersionNameFn)
                            .collect(Collectors.toList()));
        }
    }

}
