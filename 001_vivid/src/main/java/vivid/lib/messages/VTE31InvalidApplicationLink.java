/*
 * Builds the coded invalid-application-link message. The text is filled in order with the
 * qualifier, the application name and the link id, all passed through as given.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE31InvalidApplicationLink extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-31-invalid-application-link";

    private static final VTE31InvalidApplicationLink M = new VTE31InvalidApplicationLink();

    private VTE31InvalidApplicationLink() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String qualifier, String applicationName, String applicationLinkId) {
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, qualifier, applicationName, applicationLinkId))
                .code(M.getMessageCode())
                .build();
    }

}
