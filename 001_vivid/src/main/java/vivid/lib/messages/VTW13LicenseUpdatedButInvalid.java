/*
 * Builds the coded warning that an updated license is invalid; it takes nothing besides the
 * optional resolver, so the localized text has no values to fill in.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW13LicenseUpdatedButInvalid extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-13-license-updated-but-invalid";
    
    private static final VTW13LicenseUpdatedButInvalid M = new VTW13LicenseUpdatedButInvalid();

    private VTW13LicenseUpdatedButInvalid() {
        // Never instantiate me
    }

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        // No detail is attached; only the type, code and text are set.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                .code(M.getMessageCode())
                .build();
    }
}
