/*
 * Builds a localized admin warning whose text embeds a link to the issue link types administration
 * page. The link target is derived from the canonical base URL, and the type and code come from
 * the private singleton M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import vivid.trace.Static;

public class VTW8IssueLinkingDeactivated extends CodedMessage {

  private static final String I18N_KEY_ADMIN =
      "vivid.trace.warning.vtw-8-issue-linking-admin-deactivated";
  private static final VTW8IssueLinkingDeactivated M = new VTW8IssueLinkingDeactivated();

  private VTW8IssueLinkingDeactivated() { }

  public static Message message(
      final I18nHelper i18n,
      final ApplicationProperties applicationProperties) {
    // The opening anchor from Static.HTML_A and the closing "</a>" are passed as two separate
    // arguments. The translation places them around whatever words should become the link. The
    // target is the canonical base URL followed directly by the admin path.
    return new Message.MessageBuilder(M.getMessageType(),
        i18n.getText(
            I18N_KEY_ADMIN,
            Static.HTML_A(applicationProperties.getBaseUrl(UrlMode.CANONICAL) +
                "/secure/admin/ViewLinkTypes!default.jspa"),
            "</a>"))
                .code(M.getMessageCode()).build();
  }

}
