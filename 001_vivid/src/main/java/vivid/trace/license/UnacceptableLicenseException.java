package vivid.trace.license;

import vivid.lib.messages.Message;

/**
 * Defines an exception to communicate an unacceptable license state.
 */
public class UnacceptableLicenseException extends Exception {

    /**
     * Required because it is serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message that describes the unaceptable license.
     */
    private final Message message;

    /**
     * The non-public constructor.
     * 
     * @param message
     *            See {@link #message}.
     */
    UnacceptableLicenseException(final Message message) {
        // The constructor is package-private, so only classes in this package can raise this
        // exception.
        this.message = message;
    }

    /**
     * @return The message associated with this exception.
     */
    public Message getVTMessage() {
        // Named apart from getMessage, which Throwable already defines to return a String.
        return this.message;
    }
}
