/*
 * Builds the VTE-14 error message from the function name, the parameter name and a usage string,
 * passed in that order to I18n.getText. The code "VTE-14" and type ERROR come from the single
 * instance M via the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE14JqlFunctionEmptyParameter extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-14-jql-function-empty-parameter";
    
    private final static VTE14JqlFunctionEmptyParameter M = new VTE14JqlFunctionEmptyParameter();
    
    private VTE14JqlFunctionEmptyParameter() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                                  String functionName,
                                  String parameterName,
                                  String usage) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY,
                    functionName,
                    parameterName,
                    usage))
            .code(
                M.getMessageCode())
            .build();
    }
}
