/*
 * Builds the localized message for a JQL function called in an unaccepted way, giving the function
 * name and its expected usage.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Optional;

import vivid.trace.Static;

/** A function of the JQL language was called in an unaccepted manner. */
public class VTE3JqlFunctionIncorrectFunctionUsage extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-3-jql-function-incorrect-function-usage";

  private static final VTE3JqlFunctionIncorrectFunctionUsage M = new VTE3JqlFunctionIncorrectFunctionUsage();
  private VTE3JqlFunctionIncorrectFunctionUsage()
  { }

  /**
   * i18n is an Optional resolved by Static.getText, so a caller may pass Optional.absent(), and
   * the resulting text then depends on Static.getText. functionName and usage are the key's first
   * and second arguments, inserted as given.
   */
  public static Message message(final Optional<I18nHelper>   i18n,
                                final String                 functionName,
                                final String                 usage
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      Static.getText(i18n,
                                                     I18N_KEY,
                                                     functionName,
                                                     usage
                                                    )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
