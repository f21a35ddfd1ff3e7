/*
 * Builds a localized warning that names a JQL function and the directions it effectively uses,
 * with type and code taken from the private singleton M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Joiner;

import java.util.Collection;

import vivid.trace.customfield.Direction;

public class VTW5JqlFunctionIssueLinkTypesWithoutDirection extends CodedMessage {

  private static final String I18N_KEY =
      "vivid.trace.warning.vtw-5-jql-function-issue-link-types-without-direction";
  private static final VTW5JqlFunctionIssueLinkTypesWithoutDirection M =
      new VTW5JqlFunctionIssueLinkTypesWithoutDirection();

  private VTW5JqlFunctionIssueLinkTypesWithoutDirection() { }

  public static Message message(
      final I18nHelper i18n,
      final String functionName,
      final Collection<Direction> effectiveDirections) {
    // The function name is the first argument and the joined directions are the second. For two
    // directions, the second argument is their string forms separated by ", ". An empty collection
    // yields an empty string.
    return new Message.MessageBuilder(
        M.getMessageType(),
        i18n.getText(I18N_KEY, functionName, Joiner.on(", ").join(effectiveDirections)))
            .code(M.getMessageCode()).build();
  }

}
