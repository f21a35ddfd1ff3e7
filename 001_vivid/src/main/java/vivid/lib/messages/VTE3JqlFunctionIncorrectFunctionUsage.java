/*
 * Builds the coded incorrect-function-usage message, filling the text with the function name and
 * the usage string the caller supplies.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE3JqlFunctionIncorrectFunctionUsage extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-3-jql-function-incorrect-function-usage";

    private static final VTE3JqlFunctionIncorrectFunctionUsage M = new VTE3JqlFunctionIncorrectFunctionUsage();

    private VTE3JqlFunctionIncorrectFunctionUsage() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverOption, String functionName, String usage) {
        // The usage string goes in unchanged, so any formatting it needs must already be done by
        // the caller.
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverOption, I18N_KEY, functionName, usage))
                .code(M.getMessageCode())
                .build();
    }
}
