/*
 * Builds the localized message for a request that does not match the expected format, inserting a
 * caller-supplied detail.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

/** The request does not conform to the expected format. */
public class VTE27MalformedRequest extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-27-malformed-request";

  private static final VTE27MalformedRequest M = new VTE27MalformedRequest();
  private VTE27MalformedRequest()
  { }

  /**
   * detail is inserted into the translated text as its only argument, rather than attached with
   * addDetail as the license messages do.
   */
  public static Message message(final I18nHelper   i18n,
                                final String       detail
                               )
  { return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   detail
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
