/*
 * Builds the coded incompatible-license-users message. It has the same shape as the other license
 * messages: a key with no arguments, with supplementaryMessage added as a separate detail.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE23LicenseIncompatibleUsers extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-23-license-incompatible-users";

    private static final VTE23LicenseIncompatibleUsers M = new VTE23LicenseIncompatibleUsers();

    private VTE23LicenseIncompatibleUsers() {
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
