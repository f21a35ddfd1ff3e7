package vivid.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vivid.HostHttp;

/** The add-on starts inside the host stand-in and answers over HTTP. */
class StartTest {

    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = Host.start(0, null);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String q(final String jql) {
        return URLEncoder.encode(jql, StandardCharsets.UTF_8);
    }

    @Test
    void identityAnswersTheProductAndItsLicenceStatus() throws Exception {
        final Map<?, ?> identity = new HostHttp(host, "alice").get("identity").json(Map.class);
        assertEquals("Vivid Trace for Jira", identity.get("product-full-name"));
        assertEquals("VTE-17", ((Map<?, ?>) ((List<?>) identity.get("messages")).get(0)).get("code"));
    }

    @Test
    void jqlValidityIsReported() throws Exception {
        final HostHttp admin = new HostHttp(host, "admin");
        assertEquals(Map.of("valid", true), admin.get("system/jql?jql=" + q("project = ALPHA")).json(Map.class));
        assertEquals(Map.of("valid", false), admin.get("system/jql?jql=" + q("project = ")).json(Map.class));
    }

    @Test
    void searchListsOnlyIssuesTheUserMayBrowse() throws Exception {
        final String path = "/rest/api/2/search?jql=" + q("project = BETA");
        assertEquals(5, new HostHttp(host, "bob").get(path).json(Map.class).get("total"));
        assertEquals(0, new HostHttp(host, "carol").get(path).json(Map.class).get("total"));
    }
}
