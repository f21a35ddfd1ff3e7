/*
 * Builds the coded incompatible-license-version message. The text comes from a key with no
 * arguments, and any explanation the caller gives travels only as the "supplementary-message"
 * detail.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE22LicenseIncompatibleVersion extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-22-license-incompatible-version";

    private static final VTE22LicenseIncompatibleVersion M = new VTE22LicenseIncompatibleVersion();

    private VTE22LicenseIncompatibleVersion() {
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
