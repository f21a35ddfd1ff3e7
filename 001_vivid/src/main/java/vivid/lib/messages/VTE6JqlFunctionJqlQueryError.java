/*
 * Builds the coded JQL query error message for a function. The text is filled in order with the
 * function name, the query that failed and the error text.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE6JqlFunctionJqlQueryError extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-6-jql-function-jql-query-error";

    private static final VTE6JqlFunctionJqlQueryError M = new VTE6JqlFunctionJqlQueryError();

    private VTE6JqlFunctionJqlQueryError() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String functionName, String jqlQuery, String error) {
        return new Message.MessageBuilder(M.getMessageType(),I18n.getText(i18nResolverAdapterOption, I18N_KEY, functionName, jqlQuery, error))
            .code(M.getMessageCode())
            .build();
    }
}
