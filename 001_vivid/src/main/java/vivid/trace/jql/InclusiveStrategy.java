/*
 * Contract for adjusting, in place, which seed issue ids remain in a visited id set.
 */
package vivid.trace.jql;

import vivid.trace.jql.relations.RelationsParameters;
import java.util.LinkedHashSet;

public interface InclusiveStrategy {

    void execute(RelationsParameters params, LinkedHashSet<Long> visited);

}
