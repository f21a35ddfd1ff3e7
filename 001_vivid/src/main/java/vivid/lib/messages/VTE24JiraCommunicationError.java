/*
 * Builds the coded communication-error message from one key with no arguments. Only the resolver
 * option changes between calls, so calls with the same resolver give the same text and code.
 */
package vivid.lib.messages;

import io.vavr.control.Option;

import vivid.lib.I18n;

public class VTE24JiraCommunicationError extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-24-jira-communication-error";

    private static final VTE24JiraCommunicationError M = new VTE24JiraCommunicationError();

    private VTE24JiraCommunicationError() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                    .code(M.getMessageCode())
                    .build();
    }

}
