/*
 * Builds the VTE-13 error message, whose only text argument is the JQL function name. The code
 * "VTE-13" and type ERROR come from M, which CodedMessage reads from the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE13JqlFunctionRequiresSeedIssues extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-13-jql-function-requires-seed-issues";
    
    private final static VTE13JqlFunctionRequiresSeedIssues M = new VTE13JqlFunctionRequiresSeedIssues();

    private VTE13JqlFunctionRequiresSeedIssues() {}
    
    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String functionName) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY, functionName))
            .code(
                M.getMessageCode())
            .build();
    }
}
