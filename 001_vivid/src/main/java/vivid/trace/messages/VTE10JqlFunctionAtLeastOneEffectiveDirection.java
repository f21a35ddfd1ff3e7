package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * Defines a message coded as VTE10JqlFunctionAtLeastOneEffectiveDirection.
 * <p>
 * <ul>
 * <li>{@code {0}} will be substituted for the function name.
 * <li>{@code {1}} will be substituted for the parameter name.
 * </ul>
 */
public class VTE10JqlFunctionAtLeastOneEffectiveDirection extends CodedMessage {

    // 0: function name
    // 1: parameter name
    private static final String I18N_KEY = "vivid.trace.error.vte-10-jql-function-at-least-one-effective-direction";

    /**
     * This instance exists only to derive code "VTE-10" and type ERROR from the class name, once
     * per class.
     */
    private static final VTE10JqlFunctionAtLeastOneEffectiveDirection M = new VTE10JqlFunctionAtLeastOneEffectiveDirection();

    private VTE10JqlFunctionAtLeastOneEffectiveDirection() {
    }

    public static Message message(final I18nHelper i18n, final String functionName, final String parameterName) {
        // The arguments fill placeholders {0} and {1} in that order.
        return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY, functionName, parameterName)).code(M.getMessageCode()).build();
    }
}
