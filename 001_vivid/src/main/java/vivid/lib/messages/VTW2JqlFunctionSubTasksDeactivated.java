/*
 * Builds the coded warning that a JQL function met deactivated sub-tasks, with the function name
 * as the only value in the localized text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW2JqlFunctionSubTasksDeactivated extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-2-jql-function-sub-tasks-deactivated";
    
    private static final VTW2JqlFunctionSubTasksDeactivated M = new VTW2JqlFunctionSubTasksDeactivated();

    private VTW2JqlFunctionSubTasksDeactivated() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter>  i18nResolverAdapterOption,
        String functionName) {
        // This has the same shape as VTW1 but uses a different key; unlike VTW9, no admin link is
        // built.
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
