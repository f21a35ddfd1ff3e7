/*
 * Builds the coded internal-error message in three forms: a supplementary detail alone, a stack
 * trace plus that detail, or fixed English text with a stack trace. The two-argument message and
 * builder share the same key and code. builder returns the unbuilt MessageBuilder so the caller
 * can add more before build. stackTraceAsString turns a throwable into one string for the
 * "stack-trace" detail.
 */
package vivid.lib.messages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.vavr.control.Option;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import vivid.lib.I18n;

public class VTE19InternalError extends CodedMessage
{
    private static final String I18N_KEY = "vivid.trace.error.vte-19-internal-error";

    private static final VTE19InternalError M = new VTE19InternalError();

    private VTE19InternalError() {
        super();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String details) {
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                    .code(M.getMessageCode())
                    .addDetail("supplementary-message", details)
                    .build();
    }

    static public Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String details, Throwable t) {
        return builder(i18nResolverAdapterOption, details, t)
                .build();
    }

    static public Message.MessageBuilder builder(Option<I18n.ResolverAdapter> i18nResolverAdapterOption, String details, Throwable t) {
        return new Message.MessageBuilder(M.getMessageType(),
                I18n.getText(i18nResolverAdapterOption, I18N_KEY))
                    .code(M.getMessageCode())
                    .addDetail("stack-trace", stackTraceAsString(t))
                    .addDetail("supplementary-message", details);
    }

    /**
     * Takes no resolver and does no key lookup, so the text is the same literal whatever the
     * locale.
     */
    static public Message hardcodedMessage(Throwable t) {
        return new Message.MessageBuilder(M.getMessageType(),
                "VTE-19: An internal error occurred. For support, please report the following information to Vivid Support.")
                    .code(M.getMessageCode())
                    .addDetail("stack-trace", stackTraceAsString(t))
                    .build();
    }

    @SuppressFBWarnings({"INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE"}) // PrintWriter wraps a StringWriter
    static private String stackTraceAsString(Throwable t) {
        StringWriter sw = new StringWriter();
        // Closing pw in the finally block flushes everything that append and printStackTrace wrote
        // into sw before the buffer is read. PrintWriter.append writes "null" for a null message,
        // so a throwable with no message starts with the line "null".
        PrintWriter pw = new PrintWriter(sw, true);
        try {
            pw.append(t.getMessage());
            pw.append("\n");
            t.printStackTrace(pw);
        } finally {
            pw.close();
        }
        try {
            sw.close();
        } catch(IOException e) {
            // Ignore exceptions from StringWriter close() since it's documented to not throw exceptions.
        }

        return sw.getBuffer().toString();
    }
}
