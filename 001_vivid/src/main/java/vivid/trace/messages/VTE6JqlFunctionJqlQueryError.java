/*
 * Builds the localized message for an error raised by a JQL query that one of the application's
 * JQL functions ran.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** A JQL query to be executed by one of the application's JQL functions produced an error. */
public class VTE6JqlFunctionJqlQueryError extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-6-jql-function-jql-query-error";

  private static final VTE6JqlFunctionJqlQueryError M = new VTE6JqlFunctionJqlQueryError();
  private VTE6JqlFunctionJqlQueryError()
  { }

  /**
   * The arguments go in order: function name, the query text, then the error text. All three are
   * inserted as given, and nothing is added as a detail, so the error text is part of the
   * translated body.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       functionName,
                                final String       jqlQuery,
                                final String       error
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   jqlQuery,
                                                   error
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
