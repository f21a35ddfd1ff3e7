/*
 * Removes seed ids from the visited set after traversal. When inclusive results are requested, a
 * seed stays only if its directions custom field includes the direction given at construction;
 * otherwise the default strategy removes all seeds.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.LinkedHashSet;

import vivid.trace.customfield.Direction;
import vivid.trace.customfield.DirectionsCFType;

class DirectionFilteringInclusiveStrategy extends DefaultInclusiveStrategy {
	private final CustomFieldManager customFieldManager;
	private final Direction direction;

	public DirectionFilteringInclusiveStrategy(final Direction direction, final CustomFieldManager customFieldManager) {
		this.customFieldManager = customFieldManager;
		this.direction = direction;
	}

	@Override
	public void execute(final RelationsParameters params, final LinkedHashSet<Long> visited) {
		if (params.isInclusive()) {
			final CustomField directionsField = DirectionsCFType.getCustomField(customFieldManager);
			for (final Issue seedIssue : params.getSeedIssues()) {
				// The field value is read as a Double and checked with Direction.has, so a seed
				// whose field lacks the direction is dropped even in inclusive mode.
				final Double directionsValue = (Double) seedIssue.getCustomFieldValue(directionsField);
				if (!Direction.has(directionsValue, direction)) {
					visited.remove(seedIssue.getId());
				}
			}
		} else {
			super.execute(params, visited);
		}
	}

}
