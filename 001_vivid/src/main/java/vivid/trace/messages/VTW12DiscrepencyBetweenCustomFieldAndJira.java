/*
 * Builds the localized warning for a mismatch between a custom field's stored value and the
 * corresponding attribute in Jira's own data.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** Discrepencies between the stored value of a custom field and the corresponding attribute in the actual data in Jira were detected. */
public class VTW12DiscrepencyBetweenCustomFieldAndJira extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.warning.vtw-12-discrepency-between-custom-field-and-jira";

  private static final VTW12DiscrepencyBetweenCustomFieldAndJira M = new VTW12DiscrepencyBetweenCustomFieldAndJira();
  private VTW12DiscrepencyBetweenCustomFieldAndJira()
  { }

  /**
   * customFieldName, issue and property are the key's three arguments in that order. issue is a
   * plain String, so the caller decides how the issue is written. Nothing is attached as a detail.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       customFieldName,
                                final String       issue,
                                final String       property
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   customFieldName,
                                                   issue,
                                                   property
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
