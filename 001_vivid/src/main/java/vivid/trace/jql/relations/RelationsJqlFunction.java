/*
 * The general relations JQL function: it applies no specialisation, so the parameters built by the
 * shared superclass are used as they are, and it accepts calls with no arguments.
 */
package vivid.trace.jql.relations;

import io.vavr.control.Option;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.license.AddOnLicensing;

public class RelationsJqlFunction extends AbstractRelationsJqlFunction {

	protected RelationsJqlFunction(final AddOnLicensing addOnLicensing, final AddOnPreconditions addOnPreconditions, final Factory factory,
			final ProjectConfigurations projectConfiguration, final RelationsAlgorithm relationsAlgorithm) {
		super(addOnLicensing, addOnPreconditions, factory, projectConfiguration, relationsAlgorithm);
	}

	@Override
	protected void applySpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption) {
		// no-op
	}

	/**
	 * Returning zero lets the function be called with no arguments.
	 */
	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}

}
