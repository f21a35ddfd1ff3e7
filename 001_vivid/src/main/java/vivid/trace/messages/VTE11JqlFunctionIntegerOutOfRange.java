package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * Defines a message coded as VTE11JqlFunctionIntegerOutOfRange.
 * <p>
 * <ul>
 * <li>{@code {0}} will be substituted for the function name.
 * <li>{@code {1}} will be substituted for the parameter that has an out-of-range value.
 * <li>{@code {2}} will be substituted for the lower bound of the range.
 * <li>{@code {3}} will be substituted for the upper bound of the range.
 * </ul>
 */
public class VTE11JqlFunctionIntegerOutOfRange extends CodedMessage {

    // 0: function name
    // 1: parameter name
    // 2: lower bound
    // 3: upper bound
    private static final String I18N_KEY = "vivid.trace.error.vte-11-jql-function-integer-out-of-range";

    /**
     * This instance derives code "VTE-11" and type ERROR from the class name.
     */
    private static final VTE11JqlFunctionIntegerOutOfRange M = new VTE11JqlFunctionIntegerOutOfRange();

    private VTE11JqlFunctionIntegerOutOfRange() {
    }

    public static Message message(final I18nHelper i18n, final String functionName, final String parameterName, final int lowerBound,
            final int upperBound) {
        // The bounds are boxed so that they fill {2} and {3} after the function and parameter
        // names.
        return new Message.MessageBuilder(M.getMessageType(), i18n.getText(
                I18N_KEY, functionName, parameterName, Integer.valueOf(lowerBound),
                Integer.valueOf(upperBound))).code(M.getMessageCode()).build();
    }
}
