/*
 * Builds the coded no-application-links message for the named product.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE29NoApplicationLinks extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-29-no-application-links";

    private static final VTE29NoApplicationLinks M = new VTE29NoApplicationLinks();

    private VTE29NoApplicationLinks() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String productName, String supplementaryMessage) {
        // supplementaryMessage is used twice: as the second text argument after productName, and
        // again as the "supplementary-message" detail.
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, productName, supplementaryMessage))
                .addDetail("supplementary-message", supplementaryMessage)
                .code(M.getMessageCode())
                .build();
    }

}
