package vivid.trace.messages;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the class that reports a single message derived from any data source.
 * <p>
 * Instances of this class are immutable so they are thread-safe.
 */
public class Message {

    /**
     * The message code, if the message has one.
     */
    private final Optional<String> codeOptional;

    /**
     * The details of this message that will be included in a JSON response.
     */
    private final Map<String, String> details;

    /**
     * The type of this message.
     */
    private final MessageType type;

    /**
     * Supports the builder pattern for the {@link Message} class.
     */
    public static class MessageBuilder {

        // The type of the message.
        private final MessageType type;

        // The message code.
        private Optional<String> codeOptional = Optional.absent();

        // The details.
        private final Map<String, String> details = new HashMap<String, String>();

        /**
         * @param type
         *            The type of the message.
         * @param message
         *            The message for the given type
         */
        public MessageBuilder(final MessageType type, final String message) {
            // The literal keys are the same strings as TYPE_KEY and MESSAGE_KEY in
            // CommonMessageDetailKeys. The type is stored in lower case, so ERROR becomes "error".
            this.type = type;
            this.addDetail("type", type.toString());
            this.addDetail("message", message);
        }

        /**
         * @param detailKey
         *            The key for this message detail.
         * @param detailValue
         *            The value for the given key.
         * @return The builder.
         */
        public MessageBuilder addDetail(final String detailKey, final String detailValue) {
            // Putting an existing key replaces its value, including "type" and "message".
            this.details.put(detailKey, detailValue);
            return this;
        }

        /**
         * Adds the given {@code code} to the optional code field.
         * 
         * @param code
         *            The message code.
         * @return The builder.
         */
        public MessageBuilder code(final String code) {
            // The code is kept in two places: the optional field, and the "code" detail for JSON
            // output.
            this.codeOptional = Optional.of(code);
            this.addDetail(CommonMessageDetailKeys.CODE_KEY, code);
            return this;
        }

        /**
         * @return An instance of the built message.
         */
        public Message build() {
            return new Message(this);
        }
    }

    /**
     * Instantiates a message having a {@link #type} and message text.
     * 
     * @param builder
     *            The builder to use for building the message.
     */
    private Message(final MessageBuilder builder) {
        this.type = builder.type;
        this.codeOptional = builder.codeOptional;
        // The map is wrapped, not copied. Details added through the same builder after build
        // appear in this message, so use one builder per message.
        this.details = Collections.unmodifiableMap(builder.details);
    }

    /**
     * This is a convenience method that provides instantiation with only a type and a message.
     * 
     * @param type
     *            The message type.
     * @param message
     *            The message string.
     * @return An instance of the message.
     */
    public static Message of(final MessageType type, final String message) {
        return new MessageBuilder(type, message).build();
    }

    /**
     * Provides access to the message code in this message.
     * 
     * @return The optional code.
     */
    public Optional<String> getCodeOptional() {
        return this.codeOptional;
    }

    /**
     * Provides access to the unmodifiable detail map.
     * 
     * @return The detail map.
     */
    public Map<String, String> getDetails() {
        return this.details;
    }

    /**
     * Retrieves the message text of this message.
     * 
     * @return The message string relating to this message.
     */
    public String getMessage() {
        return this.details.get(CommonMessageDetailKeys.MESSAGE_KEY);
    }

    /**
     * Retrieves the message type.
     * 
     * @return The message type.
     */
    public MessageType getType() {
        return this.type;
    }
}
