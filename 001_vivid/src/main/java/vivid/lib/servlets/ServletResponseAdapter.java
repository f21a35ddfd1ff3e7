/*
 * Adapts a servlet response to the ResponseAdapter interface. responseWithMessage sets the HTTP
 * status, then hands a one-message MessageSet to Servlets.renderMessagesToServletResponse to be
 * written as JSON. Write failures are logged rather than thrown, and the method always returns
 * null.
 */
package vivid.lib.servlets;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.ResponseAdapter;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;

/**
 * Translates {@link vivid.lib.ResponseAdapter} calls into Servlets API responses.
 */
public class ServletResponseAdapter implements ResponseAdapter<Void> {
	private static final Logger log = LoggerFactory.getLogger(ServletResponseAdapter.class);
	private final HttpServletResponse response;
	
	@SuppressFBWarnings("EI_EXPOSE_REP2")
	public ServletResponseAdapter(HttpServletResponse response) {
		this.response = response;
	}
	
	@SuppressFBWarnings("LO_TOSTRING_PARAMETER")
	@Override
	public Void responseWithMessage(Response.Status status, Message message) {
		// The status is set before the body is written, because once writing commits the response
		// its status can no longer change.
		response.setStatus(status.getStatusCode());
		try {
			Servlets.renderMessagesToServletResponse(response, MessageSet.of(message));
		} catch (IOException e) {
			log.error("Encountered an exception while attempting to write message as servlet response: Message = {}. Exception = {}.", message, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
		}
		return null;
	}
}
