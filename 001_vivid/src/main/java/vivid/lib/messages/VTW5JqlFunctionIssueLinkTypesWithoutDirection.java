/*
 * Builds the coded warning that issue link types were given to a JQL function without a direction,
 * listing the function name and the directions that took effect.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.trace.customfield.Direction;

public class VTW5JqlFunctionIssueLinkTypesWithoutDirection extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-5-jql-function-issue-link-types-without-direction";
    
    private static final VTW5JqlFunctionIssueLinkTypesWithoutDirection M = new VTW5JqlFunctionIssueLinkTypesWithoutDirection();

    private VTW5JqlFunctionIssueLinkTypesWithoutDirection() {
        // Never instantiate me
    }
    
    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName,
        Collection<Direction> effectiveDirections) {
        // The directions are rendered with toString and joined by a comma and a space, so three
        // give "X, Y, Z". An empty collection gives an empty string, and the order is the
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
