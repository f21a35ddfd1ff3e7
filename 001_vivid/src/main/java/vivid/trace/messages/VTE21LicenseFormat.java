/*
 * Builds the license-format message: the localized text takes no arguments, and the caller's
 * supplementaryMessage travels separately as a detail.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Optional;

import vivid.trace.Static;

/** The license is of the wrong format. */
public class VTE21LicenseFormat extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-21-license-format";

  private static final VTE21LicenseFormat M = new VTE21LicenseFormat();
  private VTE21LicenseFormat()
  { }

  /**
   * i18n is an Optional resolved through Static.getText. supplementaryMessage is attached under
   * the "supplementaryMessage" detail key rather than merged into the text.
   */
  public static Message message(final Optional<I18nHelper>   i18n,
                                final String                 supplementaryMessage
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      Static.getText(i18n, I18N_KEY)
                                     )
                      .code(M.getMessageCode())
                      .addDetail("supplementaryMessage", supplementaryMessage)
                      .build();
  }
}
