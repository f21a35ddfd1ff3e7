/*
 * Turns one Message into an HTML fragment: an empty mount div plus an inline script. The script
 * passes the message's JSON, wrapped as a one-element array, and the div's id to a client-side
 * view function.
 */
package vivid.lib.html;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.UUID;

import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;

public class MessageHtmlRenderer {
    private MessageHtmlRenderer() {}
    
    @SuppressFBWarnings("POTENTIAL_XML_INJECTION")
    public static String renderMessage(Message message) {
        try {
            // The random UUID suffix keeps the id distinct when several messages render on one
            // page.
            String mountPointElementId =
                "vt-message-container-" + UUID.randomUUID();
            
            // Escape '<' so message text cannot close the inline script element
            String messageJSON =
                Jackson.writeValueAsString(message).replace("<", "\\u003c");
            
            return
                    "<div><div id=\"" + mountPointElementId + "\"></div>\n" +
                    "<script type=\"text/javascript\">\n" +
                    "vivid.trace.lib.messages.view.messages_view_direct([" + messageJSON + "]," +
                    " \"" + mountPointElementId + "\");\n" +
                    "</script>\n" +
                    "</div>\n";
        }
        catch (IOException e) {
            // If serialization fails, this returns the text form of a VTE19InternalError message
            // in place of HTML.
            return VTE19InternalError.hardcodedMessage(e).toString();
        }
    }
}
