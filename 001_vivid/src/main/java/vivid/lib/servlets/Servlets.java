/*
 * Static helpers that write messages to a servlet response as JSON. responseWithMessage sets the
 * status, wraps one message in a MessageSet and renders it through
 * renderMessagesToServletResponse. It logs any IOException instead of throwing it, so callers
 * always get null.
 */
package vivid.lib.servlets;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;

public class Servlets {
	private static final Logger log = LoggerFactory.getLogger(Servlets.class);
	
	private Servlets() {
	}
	
	public static void renderMessagesToServletResponse(HttpServletResponse response, MessageSet messageSet) throws IOException {
		// The content type and charset must be set before getWriter is called, or the writer will
		// not encode in UTF-8.
		response.setContentType("application/json;charset=utf-8");
		new ObjectMapper().writeValue(response.getWriter(), messageSet);
	}
	
	@SuppressFBWarnings("LO_TOSTRING_PARAMETER")
	public static Void responseWithMessage(HttpServletResponse response, Response.Status status, Message message) {
		response.setStatus(status.getStatusCode());
		try {
			renderMessagesToServletResponse(response, MessageSet.of(message));
		} catch (IOException e) {
			log.error("Encountered an exception while attempting to write message as servlet response: Message = {}. Exception = {}.", message, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
		}
		return null;
	}
}
