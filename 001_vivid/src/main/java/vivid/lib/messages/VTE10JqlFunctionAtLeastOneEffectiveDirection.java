/*
 * Builds the VTE-10 error message, whose text comes from I18n.getText with the JQL function name
 * and the parameter name as arguments. The code "VTE-10" and type ERROR come from the single
 * instance M, which the CodedMessage constructor derives from the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE10JqlFunctionAtLeastOneEffectiveDirection extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-10-jql-function-at-least-one-effective-direction";
    
    private final static VTE10JqlFunctionAtLeastOneEffectiveDirection M = new VTE10JqlFunctionAtLeastOneEffectiveDirection();
    
    private VTE10JqlFunctionAtLeastOneEffectiveDirection() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
                                  String functionName,
                                  String parameterName) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY,
                    functionName,
                    parameterName))
            .code(
                M.getMessageCode())
            .build();
    }
}
