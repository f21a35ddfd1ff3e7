/*
 * Supplies the subtasks query function's specialisation of the shared relations function. With
 * seed issues it allows only the SUBTASKS direction and installs an inclusive strategy that
 * filters on the PARENTS direction. Without seed issues it allows only the PARENTS direction. It
 * accepts zero arguments.
 */
package vivid.trace.jql;

import io.vavr.control.Option;

import java.util.EnumSet;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;
import vivid.trace.license.AddOnLicensing;

public class SubtasksFunction extends AbstractRelationsFunction {

    protected SubtasksFunction(AddOnLicensing addOnLicensing,
                               AddOnPreconditions addOnPreconditions,
                               Factory factory,
                               ProjectConfigurations projectConfiguration,
                               RelationsAlgorithm relationsAlgorithm) {

        super(addOnLicensing, addOnPreconditions, factory, projectConfiguration, relationsAlgorithm);
    }

    @Override
    protected void applySpecialisation(final RelationsParameters.Builder builder,
                                       final Option<MessageSet> messageSetOption) {

        // The direction chosen depends on whether the builder already holds any seed issues.
        if (builder.hasAnySeedIssues()) {
            applyDirectionSpecialisation(builder, messageSetOption, EnumSet.of(Direction.SUBTASKS));
            builder.setInclusiveStrategy(new DirectionFilteringInclusiveStrategy(Direction.PARENTS, this.f.customFieldManager));
        } else {
            applyDirectionSpecialisation(builder, messageSetOption, EnumSet.of(Direction.PARENTS));
        }
    }

    /**
     * Zero means the function may be called with an empty argument list.
     */
    public int getMinimumNumberOfExpectedArguments() {

        return 0;
    }
}
