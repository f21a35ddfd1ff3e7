/*
 * Builds the localized warning for a license that was updated but is invalid, from one key with no
 * arguments.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** The license was updated but is invalid. */
public class VTW13LicenseUpdatedButInvalid extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.warning.vtw-13-license-updated-but-invalid";

  private static final VTW13LicenseUpdatedButInvalid M = new VTW13LicenseUpdatedButInvalid();
  private VTW13LicenseUpdatedButInvalid()
  { }

  /**
   * Takes no license detail, so the text is the same for every caller in a given locale.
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
