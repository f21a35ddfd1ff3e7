/*
 * Builds the coded warning that a JQL function found no seed issues, naming the function in the
 * localized text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW4JqlFunctionNoSeedIssues extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-4-jql-function-no-seed-issues-found";
    
    /**
     * The single instance, used to read the message type and code from CodedMessage.
     */
    private static final VTW4JqlFunctionNoSeedIssues M = new VTW4JqlFunctionNoSeedIssues();

    private VTW4JqlFunctionNoSeedIssues() {
        // Never instantiate me
    }
    
    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName) {
        // No details are attached to this message.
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
