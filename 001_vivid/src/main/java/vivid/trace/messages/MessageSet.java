package vivid.trace.messages;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vivid.trace.Static;

/**
 * Defines the return class for operations on Messages.
 */
public class MessageSet implements Iterable<Message> {

    /**
     * The list of messages in this set.
     */
    final List<Message> messages = new ArrayList<Message>();

    /**
     * Creates a new message set and adds the given message.
     * 
     * @param message
     *            The message to be added.
     */
    public static MessageSet of(final Message message) {
        final MessageSet ms = new MessageSet();
        ms.add(message);
        return ms;
    }

    /**
     * Adds the message to this message set.
     * 
     * @param message
     *            The message to add to {@link #messages}.
     */
    public void add(final Message message) {
        this.messages.add(message);
    }

    /**
     * Adds each message in the given set.
     * 
     * @param anotherMessages
     *            The messages to be appended to this messages.
     */
    public void addAll(final MessageSet anotherMessages) {
        // Passing this set itself fails with ConcurrentModificationException, because its own list
        // is iterated while it is being appended to.
        for (final Message message : anotherMessages) {
            this.messages.add(message);
        }
    }

    /**
     * If the message set is present then the message is added to the message set.
     * 
     * @param messageSetOptional
     *            The place to add the message.
     * @param message
     *            The message to add.
     */
    public static void addMessageTo(final Optional<MessageSet> messageSetOptional, final Message message) {
        // With an absent set, the message is silently dropped.
        if (messageSetOptional.isPresent()) {
            messageSetOptional.get().add(message);
        }
    }

    /**
     * Provides this message set as a map, where the keys are the message codes and the values are the messages themselves.
     * <p>
     * Every message is expected to have a code. To craft a message with a code, use the {@link Message.MessageBuilder#code(String) code} method.
     * 
     * @return {@link #messages} as a map.
     */
    public Map<String, String> asMap() {
        // A message without a code makes Optional.get throw IllegalStateException. Two messages
        // with the same code make build throw IllegalArgumentException, and null message text is
        // rejected too. Insertion order is kept.
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        for (final Message message : this.messages) {
            builder.put(message.getCodeOptional().get(), message.getMessage());
        }
        return builder.build();
    }

    /**
     * Specifies whether this set of messages has contents.
     * 
     * @return TRUE if this set holds no messages; FALSE otherwise.
     */
    public boolean isEmpty() {
        return this.messages.isEmpty();
    }

    /**
     * Required for implementing the iterable interface.
     * 
     * @return The iterator over {@link #messages}.
     */
    @Override
    public Iterator<Message> iterator() {
        return this.messages.iterator();
    }

    /**
     * Provides access to all entries in this MessageSet of any given type.
     * 
     * @param types
     *            This is a varargs parameter, so there is no need to enclose types in an array.
     * @return The messages of any of the given types.
     */
    private Iterable<Message> iterable(final MessageType... types) {
        // A lazy view, so messages added later are included when it is iterated.
        return Iterables.filter(this.messages, new MessageTypePredicate(types));
    }

    /**
     * Provides access to the message components of each message of the given type and joins them with the given string.
     * 
     * @param on
     *            The join string.
     * @param types
     *            The message type to join.
     * @return This attribute of each message concatenated to a single string.
     */
    public String joinMessagesOfTypes(final String on, final MessageType types) {
        // Only one type is taken despite the name. For example, messages "a" and "b" joined on ",
        // " give "a, b"; with no matches the result is "". A null message text makes Joiner throw.
        return Joiner.on(on).join(Iterables.transform(this.iterable(types), new Function<Message, String>() {

            @Override
            public String apply(final Message input) {
                return input.getMessage();
            }
        }));
    }

    /**
     * Provides a check as to whether messages of any of the given types exist in this message set.
     * 
     * @param types
     *            The message types that qualify for a TRUE return.
     * @return TRUE if any of the messages in this message set is of any of the given types; FALSE otherwise.
     */
    public boolean hasMessagesOfTypes(final MessageType... types) {
        // With no types given, this always returns false.
        return Iterables.any(this.messages, new MessageTypePredicate(types));
    }

    /**
     * Provides the subset of messages in {@link #messages} that are of the same provided type.
     * 
     * @param types
     *            A variable number (including zero) of types may be provided in this parameter.
     * @return Messages in {@link #messages} of any of the given types.
     */
    public Collection<Message> messagesOfTypes(final MessageType... types) {
        // With no types given, the result is empty.
        return Static.<Message>collectionFrom(Iterables.filter(this.messages, new MessageTypePredicate(types)));
    }

    /**
     * Defines a predicate for use in filtering on message types.
     */
    private static class MessageTypePredicate implements Predicate<Message> {
        /**
         * The types of messages that will be allowed through this predicate.
         */
        private final EnumSet<MessageType> soughtTypes;

        /**
         * Instantiate a message type predicate over the set of types.
         * 
         * @param types
         *            The message types that will qualify for a TRUE response.
         */
        MessageTypePredicate(final MessageType... types) {
            // Starting from noneOf allows zero types, which EnumSet.of cannot take, and repeated
            // types collapse into one.
            this.soughtTypes = EnumSet.noneOf(MessageType.class);
            for (final MessageType type : types) {
                this.soughtTypes.add(type);
            }
        }

        /**
         * Retrieves the message type and returns whether or not this is one of the types accepted.
         * 
         * @param input
         *            The message to test.
         * @return TRUE if the message's type is amongst those previously supplied.
         */
        @Override
        public boolean apply(final Message input) {
            final MessageType type = input.getType();
            return this.soughtTypes.contains(type);
        }
    }
}
