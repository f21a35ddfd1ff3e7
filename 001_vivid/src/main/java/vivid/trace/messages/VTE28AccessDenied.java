/*
 * Builds the localized access-denied message from one argument-free key, tagged with the type and
 * code of the shared instance M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** The user is denied access. */
public class VTE28AccessDenied extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-28-access-denied";

  private static final VTE28AccessDenied M = new VTE28AccessDenied();
  private VTE28AccessDenied()
  { }

  /**
   * Includes nothing about the denied resource or user; only the helper is needed.
   */
  public static Message message(final I18nHelper         i18n
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY)
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
