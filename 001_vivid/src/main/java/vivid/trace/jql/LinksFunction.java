/*
 * JQL relations function fixed to the inward and outward issue-link directions; parsing,
 * searching, sanitising and validation all come from AbstractRelationsFunction.
 */
package vivid.trace.jql;

import io.vavr.control.Option;

import java.util.EnumSet;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.license.AddOnLicensing;

import static vivid.trace.customfield.Direction.INWARD_ISSUE_LINKS;
import static vivid.trace.customfield.Direction.OUTWARD_ISSUE_LINKS;

public class LinksFunction extends AbstractRelationsFunction {

    protected LinksFunction(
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
    protected void applySpecialisation(RelationsParameters.Builder builder, Option<MessageSet> messageSetOption) {
        // Fixing both link directions means any direction argument from the user is rejected as an
        // unaccepted parameter, so it cannot narrow the result to one link direction.
        applyDirectionSpecialisation(
                builder,
                messageSetOption,
                EnumSet.of(INWARD_ISSUE_LINKS, OUTWARD_ISSUE_LINKS));
    }

    /**
     * Zero means Jira accepts a call of this function with no arguments at all.
     */
    public int getMinimumNumberOfExpectedArguments() {
        return 0;
    }

}
