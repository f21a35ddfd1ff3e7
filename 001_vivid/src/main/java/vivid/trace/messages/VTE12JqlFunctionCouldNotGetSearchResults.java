package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * Defines a message coded as VTE12JqlFunctionCouldNotGetSearchResults.
 * <p>
 * <ul>
 * <li>{@code {0}} will be substituted for the function name.
 * <li>{@code {1}} will be substituted for the JQL query.
 * <li>{@code {2}} will be substituted for the exception message.
 * </ul>
 */
/* JQLFunction-E12: cannot get JQL search results */
public class VTE12JqlFunctionCouldNotGetSearchResults extends CodedMessage {

    // 0: function name
    // 1: JQL query
    // 2: exception message
    private static final String I18N_KEY = "vivid.trace.error.vte-12-jql-function-search-exception";

    /**
     * This instance derives code "VTE-12" and type ERROR from the class name.
     */
    private static final VTE12JqlFunctionCouldNotGetSearchResults M = new VTE12JqlFunctionCouldNotGetSearchResults();

    private VTE12JqlFunctionCouldNotGetSearchResults() {
    }

    public static Message message(final I18nHelper i18n, final String functionName,
            final String jqlQuery, final String message) {
        // The argument order must match placeholders {0} to {2}: function, query, exception
        // message.
        return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY, functionName,
                jqlQuery, message)).code(M.getMessageCode()).build();
    }
}
