package vivid.trace.messages;

/**
 * Defines keys belonging to the details map that must have the same value for compatibility reasons.
 */
public class CommonMessageDetailKeys {

    /**
     * The key to the error message.
     * <p>
     * This key-value pair for this key must exist for all messages.
     */
    public static final String MESSAGE_KEY = "message";

    /**
     * The key to the stack trace.
     * <p>
     * The stack trace is useful only for exception messages.
     */
    public static final String STACK_TRACE_KEY = "stackTrace";

    /**
     * Defines a key to supplementary information to be added to any error message constructed.
     */
    public static final String SUPPLEMENTARY_MESSAGE_KEY = "supplementaryMessage";

    /**
     * The key to the message type.
     * <p>
     * Every message automatically has this field added to its details.
     */
    public static final String TYPE_KEY = "type";

    /**
     * The key to the message code.
     * <p>
     * This field is optional for all messages but must be used when the code is used.
     */
    public static final String CODE_KEY = "code";
}
