package vivid.lib.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import vivid.lib.messages.Message;

/**
 * Writes a Message as its details map, the form that MessageSet.asCollection gives each message.
 */
public class MessageSerializer extends StdSerializer<Message> {

    public MessageSerializer() {
        super(Message.class);
    }

    @Override
    public void serialize(final Message message, final JsonGenerator generator, final SerializerProvider provider) throws IOException {
        generator.writeObject(message.getDetails());
    }
}
