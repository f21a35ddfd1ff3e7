/*
 * Builds the coded message for a function parameter that is not accepted. The text is filled in
 * order with the function name, the parameter name and the equivalent the caller supplies.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE2JqlFunctionUnacceptedFunctionParameter extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-2-jql-function-unaccepted-function-parameter";

    private static final VTE2JqlFunctionUnacceptedFunctionParameter M = new VTE2JqlFunctionUnacceptedFunctionParameter();

    private VTE2JqlFunctionUnacceptedFunctionParameter() {
        super();
    }

    static public Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName, String parameterName, String equivalent) {
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, functionName, parameterName, equivalent))
                .code(M.getMessageCode())
                .build();
    }
}
