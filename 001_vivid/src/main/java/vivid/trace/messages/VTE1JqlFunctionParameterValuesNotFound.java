/*
 * Builds the localized message for JQL function parameter values that were not found. It fills in
 * the function name, the type name and the unknown values, and tags the text with the type and
 * code of the shared instance M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Joiner;

import java.util.Collection;

/** Parameter values passed to one of the JQL functions supplied by the application were not found. */
public class VTE1JqlFunctionParameterValuesNotFound extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-1-jql-function-parameter-values-not-found";

  private static final VTE1JqlFunctionParameterValuesNotFound M = new VTE1JqlFunctionParameterValuesNotFound();
  private VTE1JqlFunctionParameterValuesNotFound()
  { }

  /**
   * unknowns are joined with ", " in iteration order into the third argument. For example, [A, B]
   * becomes "A, B", and an empty collection gives an empty string. A null element makes Guava's
   * Joiner throw a NullPointerException.
   */
  public static Message message(final I18nHelper               i18n,
                                final String                   functionName,
                                final String                   typeName,
                                final Collection<String>       unknowns
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   functionName,
                                                   typeName, Joiner.on(", ").join(unknowns)
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
