/*
 * A relations JQL function whose direction depends on whether seed issues were given. With seeds,
 * it walks parent links upward, and in inclusive mode it keeps a seed only if the seed's
 * directions field includes sub-tasks. Without seeds, it uses the sub-tasks direction instead.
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

public class ParentsJqlFunction extends AbstractRelationsJqlFunction {
	protected ParentsJqlFunction(final AddOnLicensing addOnLicensing, final AddOnPreconditions addOnPreconditions, final Factory factory,
			final ProjectConfigurations projectConfiguration, final RelationsAlgorithm relationsAlgorithm) {
		super(addOnLicensing, addOnPreconditions, factory, projectConfiguration, relationsAlgorithm);
	}

	@Override
	protected void applySpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption) {
		if (builder.hasAnySeedIssues()) {
			applyDirectionSpecialisation(builder, messageSetOption, EnumSet.of(Direction.PARENTS));
			// f comes from the superclass. In inclusive mode this strategy removes any seed whose
			// directions field lacks SUBTASKS, and in non-inclusive mode it removes all seeds.
			builder.setInclusiveStrategy(new DirectionFilteringInclusiveStrategy(Direction.SUBTASKS, f.customFieldManager));
		} else {
			applyDirectionSpecialisation(builder, messageSetOption, EnumSet.of(Direction.SUBTASKS));
		}
	}

	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}

}
