/*
 * Message value made of a type, an optional code, and a string map of details that holds at least
 * the type and the text. MessageBuilder gathers these, with each addDetail or code call returning
 * the builder for chaining, and build() hands its state to the private constructor. Message.of is
 * the shortcut for a message with no code or extra details. JSON serialization goes through
 * MessageSerializer.
 */
package vivid.lib.messages;

import static vivid.lib.messages.CommonMessageDetailKeys.CODE_KEY;
import static vivid.lib.messages.CommonMessageDetailKeys.MESSAGE_KEY;
import static vivid.lib.messages.CommonMessageDetailKeys.TYPE_KEY;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.vavr.control.Option;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import vivid.lib.rest.MessageSerializer;

/**
 * The "details.message" string is always set.
 * 
 * @see MessageType
 */
@JsonSerialize(using = MessageSerializer.class)
public class Message {
    public static class MessageBuilder {
        private final MessageType type;
        private Option<String> codeOption =
                Option.none();
        private final Map<String, String> details =
                new HashMap<>();
        
        @SuppressFBWarnings("STT_TOSTRING_STORED_IN_FIELD")
        public MessageBuilder(
            MessageType type,
            String message) {
            this.type =
                    type;
            
            // The type detail is the lowercase name from MessageType.toString, e.g. ERROR gives
            // "error".
            details.put(TYPE_KEY, type.toString());
            details.put(MESSAGE_KEY, message);
        }
        
        public MessageBuilder addDetail(String detailKey, String detailValue) {
            // A repeated key replaces the earlier value; this includes "message", which changes
            // what getMessage() returns.
            details.put(detailKey, detailValue);
            return this;
        }
        
        public MessageBuilder addOptionalDetail(String detailKey, Option<String> detailOptionalValue) {
            if (detailOptionalValue.isDefined()) {
                details.put(detailKey, detailOptionalValue.get());
            }
            return this;
        }
        
        /**
         * This method also adds the code as a detail.
         */
        public MessageBuilder code(String code) {
            // Keeping the code both here and as the "code" detail keeps getCodeOption() and the
            // details map in agreement; a second call replaces both.
            codeOption =
                    Option.of(code);
            addDetail(CODE_KEY, code);
            return this;
        }
        
        public Message build() {
            return new Message(this);
        }
    }
    
    private final Option<String> codeOption;
    
    private final Map<String, String> details;
    
    private final MessageType type;
    
    private Message(MessageBuilder builder) {
        type =
                builder.type;
        
        codeOption =
                builder.codeOption;
        
        // Callers get a read-only view of the builder's map.
        details =
                Collections.unmodifiableMap(builder.details);
    }
    
    public static Message of(MessageType type, String message) {
        return new MessageBuilder(type, message).build();
    }
    
    public Option<String> getCodeOption() {
        return codeOption;
    }
    
    public Map<String,String> getDetails() {
        return details;
    }

    public String getMessage() {
        // Reads the "message" detail that the builder constructor sets.
        return details.get(MESSAGE_KEY);
    }

    public MessageType getType() {
        return type;
    }
    
    @Override
    public String toString() {
        return "vivid.lib.messages.Message{" +
                "codeOption=" + codeOption +
                ", details=" + details +
                ", type=" + type +
                '}';
    }
}
