/*
 * A relations JQL function that passes only the inward and outward issue-link directions to the
 * shared direction specialisation, so its traversal is limited to those two directions. It accepts
 * calls with no arguments.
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

public class LinksJqlFunction extends AbstractRelationsJqlFunction {

	protected LinksJqlFunction(final AddOnLicensing addOnLicensing, final AddOnPreconditions addOnPreconditions,
			final Factory factory, final ProjectConfigurations projectConfiguration, final RelationsAlgorithm relationsAlgorithm) {
		super(addOnLicensing, addOnPreconditions, factory, projectConfiguration, relationsAlgorithm);
	}

	@Override
	protected void applySpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption) {
		applyDirectionSpecialisation(builder, messageSetOption,
				EnumSet.of(Direction.INWARD_ISSUE_LINKS, Direction.OUTWARD_ISSUE_LINKS));
	}

	/**
	 * Returning zero lets the function be called with no arguments.
	 */
	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}
}
