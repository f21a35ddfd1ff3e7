/*
 * Chooses HTML or plain-text output for messages such as VTE16.
 */
package vivid.lib.messages;

public enum MessageFormat {
    HTML,
    PLAINTEXT
}
