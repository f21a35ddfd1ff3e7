/*
 * Builds a localized warning from a translation key that takes no arguments. The result carries
 * the type and code of the private singleton instance M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

public class VTW7InsufficientPermissionsTruncation extends CodedMessage {

  private static final String I18N_KEY =
      "vivid.trace.warning.vtw-7-insufficient-permissions-truncation";
  private static final VTW7InsufficientPermissionsTruncation M = new VTW7InsufficientPermissionsTruncation();

  private VTW7InsufficientPermissionsTruncation() { }

  public static Message message(final I18nHelper i18n) {
    return new Message.MessageBuilder(M.getMessageType(), i18n.getText(I18N_KEY))
        .code(M.getMessageCode())
        .build();
  }

}
