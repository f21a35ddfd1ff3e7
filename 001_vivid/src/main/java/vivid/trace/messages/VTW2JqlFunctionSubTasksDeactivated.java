/*
 * Builds a localized warning from one translation key filled with the JQL function name. The code
 * and type come from the one private instance M, since the constructor is private.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

public class VTW2JqlFunctionSubTasksDeactivated extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-2-jql-function-sub-tasks-deactivated";
  private static final VTW2JqlFunctionSubTasksDeactivated M = new VTW2JqlFunctionSubTasksDeactivated();

  private VTW2JqlFunctionSubTasksDeactivated() { }

  public static Message message(
      final I18nHelper i18n,
      final String functionName) {
    return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY, functionName))
        .code(M.getMessageCode())
        .build();
  }

}
