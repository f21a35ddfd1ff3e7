/*
 * Builds the coded XSRF-validation-failed message from one key with no arguments. It also exposes
 * the code string as a public constant for other callers to use.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE34InvalidXSRFToken extends CodedMessage
{
    public static final String MESSAGE_CODE = "VTE-34";

    private static final String I18N_KEY = "vivid.trace.error.vte-34-xsrf-validation-failed";

    private static final VTE34InvalidXSRFToken M = new VTE34InvalidXSRFToken();

    private VTE34InvalidXSRFToken() {
        super();
    }
    
    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY))
            .code(M.getMessageCode())
            .build();
    }
}
