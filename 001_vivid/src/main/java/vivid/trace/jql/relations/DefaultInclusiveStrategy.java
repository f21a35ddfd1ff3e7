/*
 * After traversal, removes every seed issue's id from the visited set unless the parameters ask
 * for inclusive results.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.issue.Issue;

import java.util.LinkedHashSet;

public class DefaultInclusiveStrategy implements InclusiveStrategy {

	@Override
	public void execute(final RelationsParameters params, final LinkedHashSet<Long> visited) {
		if (!params.isInclusive()) { // remove seed issues
			for (final Issue seedIssue : params.getSeedIssues()) {
				visited.remove(seedIssue.getId());
			}
		}
	}

}
