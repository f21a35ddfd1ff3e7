/*
 * Builds a localized warning from one translation key, passing the JQL function name as the only
 * argument. The type and code are read from the private singleton M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

public class VTW4JqlFunctionNoSeedIssues extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-4-jql-function-no-seed-issues-found";
  private static final VTW4JqlFunctionNoSeedIssues M = new VTW4JqlFunctionNoSeedIssues();

  private VTW4JqlFunctionNoSeedIssues() { }

  public static Message message(
      final I18nHelper i18n,
      final String functionName) {
    return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY, functionName))
        .code(M.getMessageCode())
        .build();
  }

}
