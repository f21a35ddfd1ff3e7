/*
 * Builds the localized message for failed communication with Jira from one argument-free key,
 * tagged with the type and code of the shared instance M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** Communication with Jira failed. */
public class VTE24JiraCommunicationError extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-24-jira-communication-error";

  private static final VTE24JiraCommunicationError M = new VTE24JiraCommunicationError();
  private VTE24JiraCommunicationError()
  { }

  /**
   * Takes nothing but the helper, so no failure cause is included.
   */
  public static Message message(final I18nHelper   i18n
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY)
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
