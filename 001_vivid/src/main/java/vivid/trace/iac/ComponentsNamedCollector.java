/*
 * Stores the names of an issue's components under the "components" key as one joined string, each
 * name taken through the shared component-name function; attributeName reports the same key.
 */
package vivid.trace.iac;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

class ComponentsNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "components";

    @Override
    public String attributeName() {
        return ATTRIBUTE_KEY;
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context) {
        Collection<ProjectComponent> components = issue.getComponentObjects();
        // A null component collection leaves the key unset, while an empty one still reaches the
        // join helper.
        if (components != null) {
            IssueAttributeCollector.putJoinedStringsInAttributes(
                    attributes, ATTRIBUTE_KEY, components.stream()
                            .map(IssueAttributeCollector.ComponentNameFn)
                            .collect(Collectors.toList()));
        }
    }
}
