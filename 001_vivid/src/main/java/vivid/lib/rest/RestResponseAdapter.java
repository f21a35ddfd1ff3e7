/*
 * Implements ResponseAdapter for JAX-RS by wrapping the single message in a one-element collection
 * and delegating to Rest, which builds an uncached JSON "messages" body.
 */
package vivid.lib.rest;

import jakarta.ws.rs.core.Response;

import java.util.Collections;

import vivid.lib.ResponseAdapter;
import vivid.lib.messages.Message;

public class RestResponseAdapter implements ResponseAdapter<Response> {
    public static final RestResponseAdapter INSTANCE = new RestResponseAdapter();

    @Override
    public Response responseWithMessage(Response.Status status, Message message) {
        return Rest.responseWithMessage(status, Collections.singleton(message));
    }
}
