/*
 * Builds the localized warning for a JQL query run by one of the application's JQL functions. It
 * takes the same three arguments as the query-error message, under a warning key.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** A JQL query to be executed by one of the application's JQL functions produced a warning. */
public class VTW11JqlFunctionJqlQueryWarning extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.warning.vtw-11-jql-function-jql-query-warning";

  private static final VTW11JqlFunctionJqlQueryWarning M = new VTW11JqlFunctionJqlQueryWarning();
  private VTW11JqlFunctionJqlQueryWarning() { }

  /**
   * The arguments are function name, query and warning text, in that order. The message type comes
   * from the inherited getMessageType on M, not from anything chosen in this method.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       functionName,
                                final String       jqlQuery,
                                final String       warning
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   jqlQuery,
                                                   warning
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
