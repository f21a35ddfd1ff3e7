/*
 * Builds the message for a Jira user count above the licensed limit. The translated text takes no
 * arguments, and the caller's explanation is carried as a detail.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** The number of Jira users exceeds the number allowed by the license. */
public class VTE23LicenseIncompatibleUsers extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-23-license-incompatible-users";

  private static final VTE23LicenseIncompatibleUsers M = new VTE23LicenseIncompatibleUsers();
  private VTE23LicenseIncompatibleUsers()
  { }

  /**
   * Only the key is translated. supplementaryMessage is handed to addDetail under
   * "supplementaryMessage" exactly as given, so it is not translated.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       supplementaryMessage
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY)
                                     )
                      .code(M.getMessageCode())
                      .addDetail("supplementaryMessage", supplementaryMessage)
                      .build();
  }
}
