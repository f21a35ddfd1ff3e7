package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/**
 * A parameter of a function of the JQL language is required to be given at most once.
 */
public class VTE7JqlFunctionParameterAtMostOnce extends CodedMessage
{
  /** A parameter of a function of the JQL language is required to be given at most once. */
  private static final String I18N_KEY = "vivid.trace.error.vte-7-jql-function-parameter-at-most-once";

  private static final VTE7JqlFunctionParameterAtMostOnce M = new VTE7JqlFunctionParameterAtMostOnce();
  private VTE7JqlFunctionParameterAtMostOnce()
  { }

  /**
   * Placeholders take the function name, then the repeated parameter name. The order must match
   * the key's indexes.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       functionName,
                                final String       parameterName
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   parameterName
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
