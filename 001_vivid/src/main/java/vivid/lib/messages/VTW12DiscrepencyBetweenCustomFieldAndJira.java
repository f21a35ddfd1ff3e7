/*
 * Builds the coded warning about a mismatch between a custom field and Jira for one issue, with
 * the localized text filled from the field name, the issue and the property.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTW12DiscrepencyBetweenCustomFieldAndJira extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-12-discrepency-between-custom-field-and-jira";
    
    private static final VTW12DiscrepencyBetweenCustomFieldAndJira M = new VTW12DiscrepencyBetweenCustomFieldAndJira();

    private VTW12DiscrepencyBetweenCustomFieldAndJira() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        String customFieldName,
        String issue,
        String property) {
        // Field name, issue and property reach the text lookup in that order, and that order
        // decides which placeholder each one fills.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY,
                customFieldName,
                issue,
                property))
                .code(M.getMessageCode())
                .build();
    }
}
