/*
 * Builds the localized message for an unknown object, where the kind of object arrives as its own
 * i18n key and is translated first.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** An object of the given kind with the given id is unknown. */
public class VTE20UnknownObject extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-20-unknown-object";

  private static final VTE20UnknownObject M = new VTE20UnknownObject();
  private VTE20UnknownObject()
  { }

  /**
   * itemI18nKey is resolved through the same I18nHelper before insertion, so the kind appears in
   * the user's language. itemId is placed verbatim as the second argument.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       itemI18nKey,
                                final String       itemId
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   i18n.getText(itemI18nKey),
                                                   itemId
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
