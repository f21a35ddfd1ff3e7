/*
 * Builds the coded access-denied message for a named item. The item kind is resolved from its own
 * key with the same resolver and placed in the text before the item id.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE33AccessDenied extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-33-access-denied";

    private static final VTE33AccessDenied M = new VTE33AccessDenied();

    private VTE33AccessDenied() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String itemI18nKey, String itemId) {
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, I18n.getText(i18nResolverAdapterOption, itemI18nKey), itemId))
            .code(M.getMessageCode())
            .build();
    }
}
