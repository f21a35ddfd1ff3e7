/*
 * Builds the error for an empty JQL function parameter. The i18n text takes the function name,
 * parameter name and usage as arguments 0 to 2, and the type and code come from the single
 * instance M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * Defines a message coded as VTE14JqlFunctionEmptyParameter.
 */
/* JQLFunction-E14: empty parameter */
public class VTE14JqlFunctionEmptyParameter extends CodedMessage {

    // 0: function name
    // 1: parameter name
    // 2: parameter usage
    private static final String I18N_KEY = "vivid.trace.error.vte-14-jql-function-empty-parameter";

    /**
     * Built once at class load. The CodedMessage constructor matches VTE14 in the class name,
     * giving type ERROR and code VTE-14.
     */
    private static final VTE14JqlFunctionEmptyParameter M = new VTE14JqlFunctionEmptyParameter();

    private VTE14JqlFunctionEmptyParameter() {
    }

    public static Message message(final I18nHelper i18n, final String functionName,
            final String parameterName, final String usage) {
        return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY, functionName,
                parameterName, usage)).code(M.getMessageCode()).build();
    }
}
