/*
 * Builds the coded message for a remote application that can't be reached through application
 * links.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE30ProductNotAvailableThroughApplicationLinks extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-30-product-not-available-through-application-links";

    private static final VTE30ProductNotAvailableThroughApplicationLinks M = new VTE30ProductNotAvailableThroughApplicationLinks();

    private VTE30ProductNotAvailableThroughApplicationLinks() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String remoteApplicationName, String hostApplicationName) {
        // Arguments keep their order: remoteApplicationName fills the first placeholder and
        // hostApplicationName the second, so swapping them changes the text.
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, remoteApplicationName, hostApplicationName))
                .code(M.getMessageCode())
                .build();
    }

}
