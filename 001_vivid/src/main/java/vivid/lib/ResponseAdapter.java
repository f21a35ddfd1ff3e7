/*
 * Lets shared code turn a status and Message into a caller-chosen response type R.
 */
package vivid.lib;

import jakarta.ws.rs.core.Response;

import vivid.lib.messages.Message;

public interface ResponseAdapter<R> {
  R responseWithMessage(Response.Status status, Message message);
}
