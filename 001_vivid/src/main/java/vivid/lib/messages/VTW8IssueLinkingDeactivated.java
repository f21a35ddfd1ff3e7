/*
 * Builds the coded warning that issue linking is deactivated. Its localized text carries a link to
 * the issue link type admin page, built from the application's base URL.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTW8IssueLinkingDeactivated extends CodedMessage {
    private static final String I18N_KEY_ADMIN = "vivid.trace.warning.vtw-8-issue-linking-admin-deactivated";
    
    private static final VTW8IssueLinkingDeactivated M = new VTW8IssueLinkingDeactivated();

    private VTW8IssueLinkingDeactivated() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        ApplicationProperties applicationProperties) {
        // The admin page path is appended to the canonical base URL from ApplicationProperties.
        // That URL goes through Strings.htmlA, and the closing tag is passed as a separate text
        // argument.
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                I18N_KEY_ADMIN,
                Strings.htmlA(
                    applicationProperties.getBaseUrl(UrlMode.CANONICAL)
                        + "/secure/admin/ViewLinkTypes!default.jspa"), "</a>"))
            .code(M.getMessageCode())
            .build();
    }
}
