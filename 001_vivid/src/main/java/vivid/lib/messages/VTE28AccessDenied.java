/*
 * Builds the coded access-denied message from one key with no arguments. Apart from the resolver,
 * it takes nothing about the request or the resource.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE28AccessDenied extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-28-access-denied";

    private static final VTE28AccessDenied M = new VTE28AccessDenied();

    private VTE28AccessDenied() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                    .code(M.getMessageCode())
                    .build();
    }
    
}
