/*
 * Configures the subtasks relations function by choosing a traversal direction from whether the
 * parameters name any seed issues. With seed issues it uses SUBTASKS and adds a parent-direction
 * inclusive filter; without them it uses PARENTS alone.
 */
package vivid.trace.jql.relations;

import io.vavr.control.Option;

import java.util.EnumSet;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;
import vivid.trace.license.AddOnLicensing;

public class SubtasksJqlFunction extends AbstractRelationsJqlFunction {
	
	protected SubtasksJqlFunction(
			AddOnLicensing addOnLicensing,
			AddOnPreconditions addOnPreconditions,
			Factory factory,
			ProjectConfigurations projectConfiguration,
			RelationsAlgorithm relationsAlgorithm) {
		super(
				addOnLicensing,
				addOnPreconditions,
				factory,
				projectConfiguration, 
				relationsAlgorithm);
	}
	
	@Override
	protected void applySpecialisation(
			RelationsParameters.Builder parameterBuilder,
			Option<MessageSet> messageSetOption) {

		if (parameterBuilder.hasAnySeedIssues()) {
			/*
			 * With seed issues: traverse towards subtasks and
			 * filter the inclusive results by parent direction.
			 */
			applyDirectionSpecialisation(
					parameterBuilder, 
					messageSetOption, 
					EnumSet.of(Direction.SUBTASKS));
			// The inclusive strategy is replaced only in this branch; otherwise the builder keeps
			// whatever strategy it already had.
			parameterBuilder
				.setInclusiveStrategy(
					new DirectionFilteringInclusiveStrategy(Direction.PARENTS, f.customFieldManager));
		} else {
			/*
			 * Without seed issues: traverse in the parents
			 * direction, with no filtering.
			 */
			applyDirectionSpecialisation(
					parameterBuilder, 
					messageSetOption, 
					EnumSet.of(Direction.PARENTS));
		}
	}
	
	/**
	 * No argument is required, so the function may be called with an empty parameter list.
	 */
	@Override
	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}
}
