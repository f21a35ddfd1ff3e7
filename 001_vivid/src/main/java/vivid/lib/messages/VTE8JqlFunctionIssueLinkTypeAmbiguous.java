/*
 * Builds the coded ambiguous-issue-link-type message, filling the text with the function name, the
 * match criteria and the ambiguous candidates.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Set;

import vivid.lib.I18n;

public class VTE8JqlFunctionIssueLinkTypeAmbiguous extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-8-jql-function-issue-link-type-ambiguous";

    private static final VTE8JqlFunctionIssueLinkTypeAmbiguous M = new VTE8JqlFunctionIssueLinkTypeAmbiguous();

    private VTE8JqlFunctionIssueLinkTypeAmbiguous() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String functionName, String matchCriteria, Set<String> ambiguities) {
        // The ambiguities are joined with ", " in the set's iteration order, and an empty set
        // gives an empty string as the last argument.
        return new Message.MessageBuilder(M.getMessageType(),I18n.getText(i18nResolverAdapterOption, I18N_KEY, functionName, matchCriteria, String.join(", ", ambiguities)))
            .code(M.getMessageCode())
            .build();
    }
}
