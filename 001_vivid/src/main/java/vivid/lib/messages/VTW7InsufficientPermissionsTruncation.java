/*
 * Builds the coded warning that results were truncated because of insufficient permissions; the
 * localized text takes no values.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW7InsufficientPermissionsTruncation extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-7-insufficient-permissions-truncation";
    
    private static final VTW7InsufficientPermissionsTruncation M = new VTW7InsufficientPermissionsTruncation();

    private VTW7InsufficientPermissionsTruncation() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        // Only the optional resolver varies between calls; nothing else feeds the type, the code
        // or the text.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                .code(M.getMessageCode())
                .build();
    }
}
