/*
 * A relations JQL function that needs seed issues. Without any seeds, it adds a VTE13 message
 * naming the function to the message set, if one was supplied. With seeds, it passes false to the
 * inclusive specialisation.
 */
package vivid.trace.jql.relations;

import io.vavr.control.Option;

import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE13JqlFunctionRequiresSeedIssues;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.license.AddOnLicensing;

public class RelatesWithJqlFunction extends AbstractRelationsJqlFunction {

	protected RelatesWithJqlFunction(final AddOnLicensing addOnLicensing, final AddOnPreconditions addOnPreconditions,
			final Factory factory, final ProjectConfigurations projectConfiguration, final RelationsAlgorithm relationsAlgorithm) {
		super(addOnLicensing, addOnPreconditions, factory, projectConfiguration, relationsAlgorithm);
	}

	@Override
	protected void applySpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption) {
		if (!builder.hasAnySeedIssues()) {
			// The message option itself is passed on, so when no message set exists, addMessageTo
			// receives none.
			MessageSet.addMessageTo(messageSetOption, VTE13JqlFunctionRequiresSeedIssues.message(f.i18nResolverAdapterOption, getFunctionName()));
		} else {
			// Unlike the links and parents variants, this function applies no direction
			// specialisation.
			applyInclusiveSpecialisation(builder, messageSetOption, false);
		}
	}

	public int getMinimumNumberOfExpectedArguments() {
		return 0;
	}
}
