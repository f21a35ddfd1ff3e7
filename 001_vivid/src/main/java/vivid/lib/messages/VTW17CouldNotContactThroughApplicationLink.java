/*
 * Builds the VTW-17 warning message for a remote application that couldn't be reached through an
 * application link. A private singleton supplies the message type and code, and the static factory
 * fills the localized text with the link's details and a caller-supplied description.
 */
package vivid.lib.messages;

import com.atlassian.applinks.api.ReadOnlyApplicationLink;

import io.vavr.control.Option;

import vivid.lib.I18n;

/**
 * VTW-17: We couldn't contact a remote application through an ApplicationLink.
 */
public class VTW17CouldNotContactThroughApplicationLink extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-17-could-not-contact-through-application-link";

    private static final VTW17CouldNotContactThroughApplicationLink M =
        new VTW17CouldNotContactThroughApplicationLink();

    private VTW17CouldNotContactThroughApplicationLink() {
    }

    /**
     * The i18n arguments go in the order name, display URL, id, description, so the translation's
     * placeholders must follow that order.
     */
    public static Message message(
            Option<I18n.ResolverAdapter> i18nResolver,
            ReadOnlyApplicationLink applicationLink,
            String description) {
        //@formatter:off
        return new Message.MessageBuilder(M.getMessageType(),
                    I18n.getText(i18nResolver, I18N_KEY, 
                            applicationLink.getName(), 
                            applicationLink.getDisplayUrl().toString(), 
                            applicationLink.getId().toString(), 
                            description))
                .code(M.getMessageCode())
                .build();
        //@formatter:on
    }
}
