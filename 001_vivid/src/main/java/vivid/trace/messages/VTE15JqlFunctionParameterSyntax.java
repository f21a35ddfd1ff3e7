/*
 * Builds the JQL function parameter syntax error. Unlike its neighbours, it takes the helper as an
 * Optional and produces the text through Static.getText, with the function name, position,
 * parameter name and usage as arguments 0 to 3.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Optional;

import vivid.trace.Static;

/**
 * Defines a message coded as VTE15JqlFunctionParameterSyntax.
 */
/* JQLFunction-E15: (parameter) syntax error */
public class VTE15JqlFunctionParameterSyntax extends CodedMessage {

    // 0: function name
    // 1: character position within line
    // 2: parameter name
    // 3: parameter usage
    private static final String I18N_KEY = "vivid.trace.error.vte-15-jql-function-parameter-syntax-error";

    /**
     * Matching VTE15 in the class name gives type ERROR and code VTE-15.
     */
    private static final VTE15JqlFunctionParameterSyntax M = new VTE15JqlFunctionParameterSyntax();

    private VTE15JqlFunctionParameterSyntax() {
    }

    public static Message message(final Optional<I18nHelper> i18n, final String functionName, final int charPositionInLine,
            final String parameterName, final String usage) {
        // The order of the arguments fixes the placeholders: charPositionInLine goes second,
        // between the function name and the parameter name, so it fills placeholder 1.
        return new Message.MessageBuilder(M.getMessageType(),
                Static.getText(i18n, I18N_KEY, functionName, charPositionInLine,
                        parameterName, usage)).code(M.getMessageCode()).build();
    }
}
