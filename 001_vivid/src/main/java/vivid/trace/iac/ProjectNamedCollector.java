/*
 * Records the issue's project under the key "project" as its numeric id, and passes the project to
 * the shared collector context through noteProject.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

import io.vavr.control.Option;

import java.util.Map;

class ProjectNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "project";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        Project project = issue.getProjectObject();
        if ( project != null ) {
            // The Option returned by putLongInAttributes is handed on to noteProject together with
            // the project itself.
            Option<String> id = IssueAttributeCollector.putLongInAttributes(attributes, ATTRIBUTE_KEY, project.getId());
            IssueAttributeCollector.noteProject(context, project, id);
        }
    }
}
