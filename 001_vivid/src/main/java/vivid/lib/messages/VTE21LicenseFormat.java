/*
 * Builds the coded license-format message. The main text takes no arguments, and the caller's
 * supplementaryMessage is attached as the "supplementary-message" detail instead of being placed
 * in the text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE21LicenseFormat extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-21-license-format";

    private static final VTE21LicenseFormat M = new VTE21LicenseFormat();

    private VTE21LicenseFormat() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String supplementaryMessage) {
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                    .code(M.getMessageCode())
                    .addDetail("supplementary-message", supplementaryMessage)
                    .build();
    }
}
