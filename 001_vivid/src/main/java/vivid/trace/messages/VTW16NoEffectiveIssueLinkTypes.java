/*
 * Builds the localized warning that names a JQL function and lists its effective directions. A
 * private singleton instance supplies the message type and code that each built message carries.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Joiner;

import java.util.Collection;

import vivid.trace.customfield.Direction;

public class VTW16NoEffectiveIssueLinkTypes extends CodedMessage {

  private static final String I18N_KEY = "vivid.trace.warning.vtw-16-jql-function-no-effective-issue-link-types";
  private static final VTW16NoEffectiveIssueLinkTypes M = new VTW16NoEffectiveIssueLinkTypes();

  private VTW16NoEffectiveIssueLinkTypes() { }

  public static Message message(
      final I18nHelper i18n,
      final String functionName,
      final Collection<Direction> effectiveDirections) {
    // The directions are joined with ", " using their string forms. An empty collection gives an
    // empty string, and a null element makes Joiner throw.
    return new Message.MessageBuilder(
        M.getMessageType(),
        i18n.getText(I18N_KEY, functionName, Joiner.on(", ").join(effectiveDirections)))
            .code(M.getMessageCode())
            .build();
  }

}
