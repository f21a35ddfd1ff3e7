package vivid;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import vivid.stubs.Host;

/**
 * Speaks HTTP to the add-on running in the host stand-in as one user (null: anonymous), with its
 * own cookies, as a browser would. Requests carry "X-Atlassian-Token: no-check" unless told not to.
 */
public final class HostHttp {

    private static final ObjectMapper JSON = new ObjectMapper();

    public record Reply(int status, String body, HttpResponse<String> response) {
        public <T> T json(final Class<T> type) throws Exception {
            return JSON.readValue(body, type);
        }

        public String header(final String name) {
            return response.headers().firstValue(name).orElse(null);
        }
    }

    private final Host host;
    private final String user;
    private final HttpClient client = HttpClient.newBuilder()
            .cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();

    /** Users of the sample data sign in with their name as password. */
    public HostHttp(final Host host, final String user) {
        this.host = host;
        this.user = user;
    }

    public Reply get(final String path) throws Exception {
        return send("GET", path, null, true);
    }

    public Reply put(final String path, final String json) throws Exception {
        return send("PUT", path, json, true);
    }

    public Reply post(final String path, final String json) throws Exception {
        return send("POST", path, json, true);
    }

    public Reply delete(final String path) throws Exception {
        return send("DELETE", path, null, true);
    }

    /** A path starting with "/rest/" or another root path is taken as it is; else it is the add-on's REST API. */
    public Reply send(final String method, final String path, final String body, final boolean noXsrfCheck) throws Exception {
        final String url = host.baseUrl() + (path.startsWith("/") ? path : "/rest/vivid-trace/2/" + path);
        final List<String> headers = new ArrayList<>(List.of("Content-Type", body != null && body.contains("=") && !body.startsWith("{") && !body.startsWith("[")
                ? "application/x-www-form-urlencoded" : "application/json"));
        if (noXsrfCheck) {
            headers.addAll(List.of("X-Atlassian-Token", "no-check"));
        }
        if (user != null) {
            headers.addAll(List.of("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8))));
        }
        final HttpRequest request = HttpRequest.newBuilder(URI.create(url.replace(" ", "%20")))
                .headers(headers.toArray(new String[0]))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        final HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body(), response);
    }
}
