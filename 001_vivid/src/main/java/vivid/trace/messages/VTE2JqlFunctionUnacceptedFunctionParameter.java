/*
 * Builds the localized message for an unaccepted parameter passed to a JQL function, naming the
 * function, the parameter and an equivalent.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** An unaccepted parameter was passed to one of the JQL functions supplied by the application. */
public class VTE2JqlFunctionUnacceptedFunctionParameter extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-2-jql-function-unaccepted-function-parameter";

  private static final VTE2JqlFunctionUnacceptedFunctionParameter M = new VTE2JqlFunctionUnacceptedFunctionParameter();
  private VTE2JqlFunctionUnacceptedFunctionParameter()
  { }

  /**
   * The three strings go to getText by position: functionName, then parameterName, then
   * equivalent. Swapping them changes which placeholder each one fills. All three are inserted as
   * given.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       functionName,
                                final String       parameterName,
                                final String       equivalent
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   parameterName,
                                                   equivalent
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
