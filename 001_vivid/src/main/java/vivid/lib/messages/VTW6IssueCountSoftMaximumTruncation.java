/*
 * Builds the coded warning that the issue relation graph was cut off at its soft maximum issue
 * count, quoting that maximum.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW6IssueCountSoftMaximumTruncation extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-6-issue-relation-graph-issue-count-soft-maximum-truncation";
    
    private static final VTW6IssueCountSoftMaximumTruncation M = new VTW6IssueCountSoftMaximumTruncation();

    private VTW6IssueCountSoftMaximumTruncation() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        int issueCountSoftMaximum) {
        // The int goes to the text lookup as it is, without the String conversion that VTW14
        // applies to its day count.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                issueCountSoftMaximum))
                .code(M.getMessageCode())
                .build();
    }
}
