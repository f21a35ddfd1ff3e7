/*
 * Message severity; toString yields the lowercase name, e.g. "warning".
 */
package vivid.lib.messages;

import java.util.Locale;

public enum MessageType {
    ERROR,
    INFO,
    SUCCESS,
    WARNING;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
