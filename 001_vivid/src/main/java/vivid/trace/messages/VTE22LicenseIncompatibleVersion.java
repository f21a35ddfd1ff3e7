/*
 * Builds the message for a license version that is incompatible with the application, as
 * argument-free localized text plus one detail.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** The license has a version that is incompatible with the application. */
public class VTE22LicenseIncompatibleVersion extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-22-license-incompatible-version";

  private static final VTE22LicenseIncompatibleVersion M = new VTE22LicenseIncompatibleVersion();
  private VTE22LicenseIncompatibleVersion()
  { }

  /**
   * supplementaryMessage is not part of the translated text. It is attached unchanged under the
   * "supplementaryMessage" detail key, the same key used by the other license messages.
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
