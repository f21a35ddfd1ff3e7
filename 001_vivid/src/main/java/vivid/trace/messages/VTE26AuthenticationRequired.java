/*
 * Builds the localized message asking the user to log into Jira, with a link to the login address
 * read from the Seraph security configuration.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.seraph.config.SecurityConfigFactory;

import vivid.trace.Static;

/** The user needs to log into Jira. */
public class VTE26AuthenticationRequired extends CodedMessage
{
  private static final String I18N_KEY = "vivid.trace.error.vte-26-authentication-required";

  private static final VTE26AuthenticationRequired M = new VTE26AuthenticationRequired();
  private VTE26AuthenticationRequired()
  { }

  public static Message message(final I18nHelper         i18n
                               )
  { final String uri = SecurityConfigFactory.getInstance().getLoginURL();
    // The login URL is read from SecurityConfigFactory on every call. The Static.HTML_A value and
    // "</a>" then fill the key's first and second arguments.
    return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText(I18N_KEY,
                                                   Static.HTML_A(uri),
                                                   "</a>"
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .build();
  }
}
