package vivid.trace.messages;

import java.util.Locale;

/**
 * Defines the types of messages that rate a mention to the ultimate user of the add-on.
 */
public enum MessageType {
    ERROR, INFO, SUCCESS, WARNING;

    @Override
    public String toString() {
        // Gives the lower-case form used in the "type" detail, for example WARNING gives
        // "warning".
        return this.name().toLowerCase(Locale.ROOT);
    }
}
