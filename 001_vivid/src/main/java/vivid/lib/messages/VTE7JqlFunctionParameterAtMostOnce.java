/*
 * Builds the coded message for a function parameter that may appear at most once, naming the
 * function and the repeated parameter.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE7JqlFunctionParameterAtMostOnce extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-7-jql-function-parameter-at-most-once";

    private static final VTE7JqlFunctionParameterAtMostOnce M = new VTE7JqlFunctionParameterAtMostOnce();

    private VTE7JqlFunctionParameterAtMostOnce() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String functionName, String parameterName) {
        // Only the names are passed, not how many times the parameter appeared, so the text can't
        // show the count.
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, functionName, parameterName))
                .code(M.getMessageCode())
                .build();
    }

}
