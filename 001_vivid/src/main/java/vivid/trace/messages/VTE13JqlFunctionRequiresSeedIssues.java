package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * Defines a message coded as VTE13JqlFunctionRequiresSeedIssues.
 * <p>
 * <ul>
 * <li>{@code {0}} will be substituted for the function name.
 * </ul>
 */
/* JQLFunction-E13: seed issues required */
public class VTE13JqlFunctionRequiresSeedIssues extends CodedMessage {

    // 0: function name
    private static final String I18N_KEY = "vivid.trace.error.vte-13-jql-function-requires-seed-issues";

    /**
     * This instance derives code "VTE-13" and type ERROR from the class name.
     */
    private static final VTE13JqlFunctionRequiresSeedIssues M = new VTE13JqlFunctionRequiresSeedIssues();

    private VTE13JqlFunctionRequiresSeedIssues() {
    }

    public static Message message(final I18nHelper i18n, final String functionName) {
        // Only placeholder {0}, the function name, is filled.
        return new Message.MessageBuilder(M.getMessageType(), i18n.getText(
                I18N_KEY, functionName)).code(M.getMessageCode()).build();
    }
}
