/*
 * Builds the VTE-15 error message. The character position is passed as an int between the function
 * name and the parameter name, followed by the usage string. The code "VTE-15" and type ERROR come
 * from M, which CodedMessage derives from the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE15JqlFunctionParameterSyntax extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-15-jql-function-parameter-syntax-error";
    
    private final static VTE15JqlFunctionParameterSyntax M = new VTE15JqlFunctionParameterSyntax();
    
    private VTE15JqlFunctionParameterSyntax() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                                  String functionName,
                                  int charPositionInLine,
                                  String parameterName,
                                  String usage) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY,
                    functionName,
                    charPositionInLine,
                    parameterName,
                    usage))
            .code(
                M.getMessageCode())
            .build();
    }
}
