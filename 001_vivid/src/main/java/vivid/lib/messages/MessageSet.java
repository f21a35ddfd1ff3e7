/*
 * Ordered, mutable list of messages that callers fill with add, addAll or addMessageTo. Callers
 * then read it as a map, as a list of detail maps, as joined text, or through a type check.
 * Insertion order is kept everywhere except in asMap.
 */
package vivid.lib.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.vavr.collection.HashMap;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MessageSet implements Iterable<Message> {
    public final List<Message> messages =
            new ArrayList<>();

    public static MessageSet of(Message message) {
        MessageSet ms = new MessageSet();
        ms.add(message);
        return ms;
    }
    
    public void add(Message message) {
        messages.add(message);
    }
    
    public void addAll(MessageSet anotherMessages) {
        for (Message message : anotherMessages) {
            messages.add(message);
        }
    }
    
    public static void addMessageTo(Option<MessageSet> messageSetOption, Message message) {
        if (messageSetOption.isDefined()) {
            messageSetOption.get().add(message);
        }
    }
    
    /**
     * Maps code to message text, so every message must have a code or getCodeOption().get()
     * throws. With duplicate codes the later message wins; for example, two VTE-10 messages give
     * one entry.
     */
    public Map<String, String> asMap() {
        return
            Stream.ofAll(messages)
            .foldLeft(
                HashMap.<String, String>empty(),
                (map, message) -> map.put(
                    message.getCodeOption().get(),
                    message.getMessage()))
            .toJavaMap();
    }
    
    /**
     * Returns one details map per message, in insertion order.
     */
    public List<Map<String, String>> asCollection() {
        return Stream.ofAll(messages)
                .foldLeft(
                        io.vavr.collection.List.<Map<String, String>>empty(),
                        (list, message) -> list.append(message.getDetails()))
                .toJavaList();
    }
    
    /**
     * Keeps Jackson from emitting isEmpty as an "empty" property.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return messages.isEmpty();
    }

    @Override
    public Iterator<Message> iterator() {
        return messages.iterator();
    }
    
    /**
     * Joins, in order, the texts of messages of the single given type; if none match, the result
     * is the empty string.
     */
    public String joinMessagesOfTypes(String on, MessageType types) {
        return
            String.join(
                on,
                Stream.ofAll(messages)
                    .filter(new MessageTypePredicate(types))
                    .map(Message::getMessage));
    }
    
    /**
     * True when any message has one of the given types; passing no types gives false.
     */
    public boolean hasMessagesOfTypes(MessageType... types) {
        return messages.stream().anyMatch(new MessageTypePredicate(types)); 
    }

    private static class MessageTypePredicate
            implements Predicate<Message> {
        /**
         * EnumSet membership makes each test a set lookup, however many types are sought.
         */
        private final EnumSet<MessageType> soughtTypes =
            EnumSet.noneOf(MessageType.class);
        
        MessageTypePredicate(MessageType... types) {
            soughtTypes.addAll(Arrays.asList(types));
        }
        
        @Override public boolean test(Message input) {
            MessageType type = input.getType();
            return soughtTypes.contains(type);
        }
    }
}
