/*
 * Builds the coded warning that a JQL function ended up with no effective issue link types,
 * listing the function name and the directions that applied.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.trace.customfield.Direction;

public class VTW16NoEffectiveIssueLinkTypes extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-16-jql-function-no-effective-issue-link-types";
    
    private static final VTW16NoEffectiveIssueLinkTypes M = new VTW16NoEffectiveIssueLinkTypes();

    private VTW16NoEffectiveIssueLinkTypes() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName,
        Collection<Direction> effectiveDirections) {
        // Directions are rendered with their toString and joined by a comma and a space, so two
        // give "A, B". An empty collection yields an empty string, and the order is the
        // collection's iteration order.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                functionName,
                effectiveDirections
                    .stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(", "))))
            .code(M.getMessageCode())
            .build();
    }
}
