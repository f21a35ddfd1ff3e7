/*
 * Builds the coded malformed-request message, with the caller's detail as the only argument of the
 * text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE27MalformedRequest extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-27-malformed-request";

    private static final VTE27MalformedRequest M = new VTE27MalformedRequest();

    private VTE27MalformedRequest() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String detail) {
        // The detail goes into the text itself rather than into a separate detail entry.
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY, detail))
                    .code(M.getMessageCode())
                    .build();
    }

}
