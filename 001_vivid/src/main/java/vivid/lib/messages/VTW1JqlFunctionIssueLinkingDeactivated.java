/*
 * Builds the coded warning that a JQL function met deactivated issue linking, with the function
 * name as the only value in the localized text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW1JqlFunctionIssueLinkingDeactivated extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-1-jql-function-issue-linking-deactivated";
    
    private static final VTW1JqlFunctionIssueLinkingDeactivated M = new VTW1JqlFunctionIssueLinkingDeactivated();

    private VTW1JqlFunctionIssueLinkingDeactivated() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName) {
        // Unlike VTW8, no admin link is built here; the text depends only on the function name.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                functionName))
                .code(M.getMessageCode())
                .build();
    }
}
