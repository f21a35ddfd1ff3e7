/*
 * Builds the VTE-35 error message for a failed call through a Jira application link. The message
 * carries the link's name, display URL and id, an optional authentication URL, and an optional
 * JSON dump of the HTTP response. message() is simply builder().build(); builder() is public so
 * callers can add more details before building. The type ERROR and code "VTE-35" come from the
 * single instance M, whose CodedMessage constructor splits the class name "VTE35..." into "VTE"
 * and "35".
 */
package vivid.lib.atlassian.messages;

import com.atlassian.applinks.api.ReadOnlyApplicationLink;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import vivid.lib.I18n;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.CodedMessage;
import vivid.lib.messages.CommonMessageDetailKeys;
import vivid.lib.messages.Message;

public class VTE35CouldNotContactServiceThroughApplicationLink extends CodedMessage {
    private final static String I18N_KEY = "vivid.trace.error.vte-35-could-not-contact-service-through-application-link";
    
    /**
     * Created when the class initializes; if the class name did not fit the CodedMessage pattern,
     * this throws and the class cannot load.
     */
    private final static VTE35CouldNotContactServiceThroughApplicationLink M = new VTE35CouldNotContactServiceThroughApplicationLink();
    
    private VTE35CouldNotContactServiceThroughApplicationLink() {}

    public static Message message(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            ReadOnlyApplicationLink applicationLink,
            String supplementaryMessage,
            Option<Response> response,
            Option<String> authenticationUrl) {
        return builder(i18nResolverAdapterOption, applicationLink, supplementaryMessage, response, authenticationUrl).build();
    }

    public static Message.MessageBuilder builder(Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            ReadOnlyApplicationLink applicationLink,
            String supplementaryMessage,
            Option<Response> response,
            Option<String> authenticationUrl) {
        // The link name and display URL fill the text's placeholders, and the name is also
        // repeated as its own detail. Optional details are added only when present, so a missing
        // response or authentication URL leaves no key at all.
        return
            new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                    i18nResolverAdapterOption,
                    I18N_KEY,
                    applicationLink.getName(),
                    applicationLink.getDisplayUrl().toString()))
            .addDetail(
                CommonMessageDetailKeys.SUPPLEMENTARY_MESSAGE_KEY,
                supplementaryMessage)
            .addDetail(
                "application-id",
                applicationLink.getId().toString())
            .addDetail(
                "application-name",
                applicationLink.getName())
            .addOptionalDetail(
                "authentication-url",
                authenticationUrl)
            .addOptionalDetail(
                CommonMessageDetailKeys.RESPONSE_JSON,
                responseToJsonAsString(response))
            .code(
                M.getMessageCode());
    }
    
    /**
     * Returns none when there is no response. Otherwise the status code, headers and body go into
     * a map that is serialized as JSON; if serialization throws, the detail still gets the
     * exception message, a newline and the printed stack trace.
     */
    private static Option<String> responseToJsonAsString(Option<Response> responseOption) {
        if (responseOption.isEmpty()) {
            return Option.none();
        }
        else {
            Response response = responseOption.get();
            Map<String, Object> data = HashMap.of("status-code", response.getStatusCode(),
                                                    "headers", response.getHeaders(),
                                                    "body", bodyAsString(response)).toJavaMap();
            try {
                return Option.of(Jackson.writeValueAsString(data));
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                return Option.of(e.getMessage() + "\n" + sw);
            }
        }
    }
    
    /**
     * A body that cannot be read is replaced by the exception's message, so the JSON dump is still
     * built.
     */
    private static String bodyAsString(Response r) {
        try {
            return r.getResponseBodyAsString();
        } catch (ResponseException e) {
            return e.getMessage();
        }
    }
}
