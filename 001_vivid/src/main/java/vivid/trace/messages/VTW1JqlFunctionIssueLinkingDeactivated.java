/*
 * Builds a localized warning from one fixed translation key, with the JQL function name as its
 * only argument. The single private instance M lets the static factory read this class's message
 * type and code.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

public class VTW1JqlFunctionIssueLinkingDeactivated extends CodedMessage {

  private static final String I18N_KEY =
      "vivid.trace.warning.vtw-1-jql-function-issue-linking-deactivated";
  private static final VTW1JqlFunctionIssueLinkingDeactivated M =
      new VTW1JqlFunctionIssueLinkingDeactivated();

  private VTW1JqlFunctionIssueLinkingDeactivated() { }

  public static Message message(
      final I18nHelper i18n,
      final String functionName) {
    return new Message.MessageBuilder(M.getMessageType(),
        i18n.getText(I18N_KEY, functionName))
            .code(M.getMessageCode())
            .build();
  }

}
