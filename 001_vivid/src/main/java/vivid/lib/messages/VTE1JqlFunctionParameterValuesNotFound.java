/*
 * Builds the coded message for function parameter values that were not found, filling the text
 * with the function name, the type name and the unknown values.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import java.util.Collection;

import vivid.lib.I18n;

public class VTE1JqlFunctionParameterValuesNotFound extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-1-jql-function-parameter-values-not-found";

    private static final VTE1JqlFunctionParameterValuesNotFound M = new VTE1JqlFunctionParameterValuesNotFound();

    private VTE1JqlFunctionParameterValuesNotFound() {
        super();
    }

    static public Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String functionName, String typeName, Collection<String> unknowns) {
        // String.join keeps the collection's iteration order: unknowns ["a", "b"] becomes "a, b",
        // and an empty collection gives an empty string.
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY, functionName, typeName, String.join(", ", unknowns)))
                .code(M.getMessageCode())
                .build();
    }

}
