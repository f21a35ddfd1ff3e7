/*
 * Builds the coded unknown-object message, naming the kind of item through its own key together
 * with the item id.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE20UnknownObject extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-20-unknown-object";

    private static final VTE20UnknownObject M = new VTE20UnknownObject();

    private VTE20UnknownObject() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String itemI18nKey, String itemId) {
        // Two lookups run. The inner one turns itemI18nKey into readable text, and the outer one
        // fills the main key with that text and itemId.
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY, I18n.getText(i18nResolverAdapterOption,itemI18nKey), itemId))
                    .code(M.getMessageCode())
                    .build();
    }

}
