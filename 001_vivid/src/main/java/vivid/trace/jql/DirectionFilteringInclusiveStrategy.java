/*
 * Inclusive-strategy variant for one direction. When the parameters are inclusive, a seed issue
 * stays in the visited set only if its stored directions value has this direction. When they are
 * not inclusive, the parent removes every seed, whatever its directions.
 */
package vivid.trace.jql;

import vivid.trace.jql.relations.RelationsParameters;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.LinkedHashSet;

import vivid.trace.customfield.Direction;
import vivid.trace.customfield.DirectionsCFType;

class DirectionFilteringInclusiveStrategy extends DefaultInclusiveStrategy {

    private final CustomFieldManager customFieldManager;
    private final Direction direction;

    public DirectionFilteringInclusiveStrategy(Direction direction, CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
        this.direction = direction;
    }

    @Override
    public void execute(RelationsParameters params, LinkedHashSet<Long> visited) {
        if (params.isInclusive()) {
            // The field is looked up once per call, before the loop over the seeds.
            CustomField directionsField = DirectionsCFType.getCustomField(customFieldManager);
            for (Issue seedIssue : params.getSeedIssues()) {
                Double directionsValue = (Double) seedIssue.getCustomFieldValue(directionsField);
                // A seed whose stored directions lack this strategy's direction is removed even in
                // inclusive mode, so only seeds with that direction remain.
                if (!Direction.has(directionsValue, direction))
                    visited.remove(seedIssue.getId());
            }
        } else {
            super.execute(params, visited);
        }
    }

}
