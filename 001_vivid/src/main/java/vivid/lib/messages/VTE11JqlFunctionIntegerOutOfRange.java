/*
 * Builds the VTE-11 error message for a JQL function parameter, passing the function and parameter
 * names and the int lower and upper bounds to I18n.getText. The code "VTE-11" and type ERROR come
 * from the single instance M, which CodedMessage reads from the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE11JqlFunctionIntegerOutOfRange extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-11-jql-function-integer-out-of-range";
    
    private final static VTE11JqlFunctionIntegerOutOfRange M = new VTE11JqlFunctionIntegerOutOfRange();
    
    private VTE11JqlFunctionIntegerOutOfRange() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                                  String functionName,
                                  String parameterName,
                                  int lowerBound,
                                  int upperBound) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY,
                    functionName,
                    parameterName,
                    lowerBound,
                    upperBound))
            .code(
                M.getMessageCode())
            .build();
    }
}
