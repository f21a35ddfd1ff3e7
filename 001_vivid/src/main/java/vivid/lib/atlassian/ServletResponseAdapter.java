/*
 * Adapts a servlet response to ResponseAdapter. The status is set on the wrapped response, then
 * the single message is rendered as a JSON message set through Servlets, and the method returns
 * nothing usable.
 */
package vivid.lib.atlassian;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.ResponseAdapter;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;

public class ServletResponseAdapter implements ResponseAdapter<Void> {
  private static final Logger log = LoggerFactory.getLogger(ServletResponseAdapter.class);
  private final HttpServletResponse response;

  @SuppressFBWarnings({"EI_EXPOSE_REP2"})
  public ServletResponseAdapter(final HttpServletResponse response) {
    this.response = response;
  }

  @Override
  @SuppressFBWarnings({"LO_TOSTRING_PARAMETER"})
  public Void responseWithMessage(final Response.Status status, final Message message) {
    // The status is set before the body is written, because writing may commit the response.
    response.setStatus(status.getStatusCode());
    try {
      Servlets.renderMessagesToServletResponse(response, MessageSet.of(message));
    }
    catch (final IOException e) {
      // A write failure is only logged, with its stack trace. The status set above still stands,
      // and no exception reaches the caller.
      log.error("Encountered an exception while attempting to write message as servlet response: Message = {}. Exception = {}.", message, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
    }
    // Void has no instances, so null is the only value it can return.
    return null;
  }

}
