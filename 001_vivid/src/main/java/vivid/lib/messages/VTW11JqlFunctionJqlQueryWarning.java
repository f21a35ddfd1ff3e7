/*
 * Builds the coded warning about a JQL function's query, with the localized text filled from the
 * function name, the query and the warning text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW11JqlFunctionJqlQueryWarning extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-11-jql-function-jql-query-warning";
    
    /**
     * The single instance, read only for the message type and code it inherits from CodedMessage.
     */
    private static final VTW11JqlFunctionJqlQueryWarning M = new VTW11JqlFunctionJqlQueryWarning();

    private VTW11JqlFunctionJqlQueryWarning() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName,
        String jqlQuery,
        String warning) {
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                functionName,
                jqlQuery,
                warning))
                .code(M.getMessageCode())
                .build();
    }
}
