/*
 * Builds the coded authentication-required message. A second, separate text points to the login
 * page and is added as the supplementary detail.
 */
package vivid.lib.messages;

import com.atlassian.seraph.config.SecurityConfigFactory;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.Strings;

public class VTE26AuthenticationRequired extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-26-authentication-required";
    private static final String I18N_KEY__LOGIN_ACTION = "vivid.trace.error.vte-26-authentication-required.login-action";

    private static final VTE26AuthenticationRequired M = new VTE26AuthenticationRequired();

    private VTE26AuthenticationRequired() {
        super();
    }
    
    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        // The login URL is read from the Seraph security configuration on every call. It is then
        // passed with "</a>" as the two arguments of the login-action text.
        String uri = SecurityConfigFactory.getInstance().getLoginURL();
        return new Message.MessageBuilder(M.getMessageType(),
            I18n.getText(i18nResolverAdapterOption, I18N_KEY))
            .code(M.getMessageCode())
            .addDetail("supplementary-message",
                I18n.getText(i18nResolverAdapterOption, I18N_KEY__LOGIN_ACTION, Strings.htmlA(uri), "</a>"))
            .build();
    }

}
