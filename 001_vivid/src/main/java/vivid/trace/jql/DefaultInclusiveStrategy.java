/*
 * Removes each seed issue's id from the visited set when the parameters are not inclusive, and
 * leaves the set untouched when they are.
 */
package vivid.trace.jql;

import vivid.trace.jql.relations.RelationsParameters;
import com.atlassian.jira.issue.Issue;

import java.util.LinkedHashSet;

public class DefaultInclusiveStrategy implements InclusiveStrategy {

    @Override
    public void execute(RelationsParameters params, LinkedHashSet<Long> visited) {
        if (!params.isInclusive())
            for (Issue seedIssue : params.getSeedIssues())
                visited.remove(seedIssue.getId());
    }

}
