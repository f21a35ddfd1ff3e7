/*
 * A post-traversal step that edits the visited issue-id set in place.
 */
package vivid.trace.jql.relations;

import java.util.LinkedHashSet;

public interface InclusiveStrategy {
	void execute(RelationsParameters params, LinkedHashSet<Long> visited);
}
