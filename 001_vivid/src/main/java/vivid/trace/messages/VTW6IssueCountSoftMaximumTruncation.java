/*
 * Builds a localized warning that reports the issue-count soft maximum, tagged with the type and
 * code of the private singleton M.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;

public class VTW6IssueCountSoftMaximumTruncation extends CodedMessage {

  private static final String I18N_KEY =
      "vivid.trace.warning.vtw-6-issue-relation-graph-issue-count-soft-maximum-truncation";
  private static final VTW6IssueCountSoftMaximumTruncation M =
      new VTW6IssueCountSoftMaximumTruncation();

  private VTW6IssueCountSoftMaximumTruncation() { }

  public static Message message(
      final I18nHelper i18n,
      final int issueCountSoftMaximum) {
    // The int limit is boxed and passed as the key's single argument, so the translation text
    // decides how the number appears. For example, 500 is passed as the Integer 500.
    return new Message.MessageBuilder(M.getMessageType(),
        i18n.getText(I18N_KEY, issueCountSoftMaximum))
            .code(M.getMessageCode())
            .build();
  }

}
