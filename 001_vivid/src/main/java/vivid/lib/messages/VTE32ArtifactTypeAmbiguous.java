/*
 * Builds the coded ambiguous-artifact-type message from the match criteria and the matching
 * candidates.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Set;

import vivid.lib.I18n;

public class VTE32ArtifactTypeAmbiguous extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-32-artifact-type-is-ambiguous";

    private static final VTE32ArtifactTypeAmbiguous M = new VTE32ArtifactTypeAmbiguous();

    private VTE32ArtifactTypeAmbiguous() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String matchCriteria, Set<String> ambiguities) {
        // The candidates are joined with ", " in the set's iteration order, so their order in the
        // text depends on the Set implementation passed in.
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY, matchCriteria, String.join(", ", ambiguities)))
                    .code(M.getMessageCode())
                    .build();
    }
}
