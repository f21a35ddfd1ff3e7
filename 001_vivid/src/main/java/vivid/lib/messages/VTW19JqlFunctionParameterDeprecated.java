/*
 * Builds the coded warning that a JQL function parameter is deprecated, with the localized text
 * filled from the function name, the parameter name and the remedial action.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW19JqlFunctionParameterDeprecated extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-19-jql-function-parameter-deprecated";
    
    private static final VTW19JqlFunctionParameterDeprecated M = new VTW19JqlFunctionParameterDeprecated();

    private VTW19JqlFunctionParameterDeprecated() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName,
        String parameterName,
        String remediativeAction) {
        // The three strings are passed in this fixed order, which decides which placeholder each
        // one fills.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                functionName,
                parameterName,
                remediativeAction))
                .code(M.getMessageCode())
                .build();
    }
}
