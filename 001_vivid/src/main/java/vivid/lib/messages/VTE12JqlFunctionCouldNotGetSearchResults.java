/*
 * Builds the VTE-12 error message from the JQL function name, the query and a message string, all
 * passed to I18n.getText. The code "VTE-12" and type ERROR come from M via the class name.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE12JqlFunctionCouldNotGetSearchResults extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-12-jql-function-search-exception";
    
    private final static VTE12JqlFunctionCouldNotGetSearchResults M = new VTE12JqlFunctionCouldNotGetSearchResults();
    
    private VTE12JqlFunctionCouldNotGetSearchResults() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String functionName, String jqlQuery, String message) {
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY, functionName, jqlQuery, message))
            .code(
                M.getMessageCode())
            .build();
    }
}
