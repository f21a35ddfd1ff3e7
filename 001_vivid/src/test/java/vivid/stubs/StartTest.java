/*
 * Checks that the add-on boots inside the host and answers its REST API. The identity endpoint
 * must report the product name and a licence message, and the JQL endpoint must report whether a
 * query is valid.
 */
package vivid.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;

/** The add-on starts inside the host stand-in and answers over HTTP. */
class StartTest extends HostTest {

    @Test
    void identityAnswersTheProductAndItsLicenceStatus() throws Exception {
        final Map<?, ?> identity = new HostHttp(host, "alice").get("identity").json(Map.class);
        assertEquals("Vivid Trace for Jira", identity.get("product-full-name"));
        // The first entry of the messages list must carry code VTE-17. The list is indexed without
        // a size check, so an empty list fails with an exception rather than with an assertion.
        assertEquals("VTE-17", ((Map<?, ?>) ((List<?>) identity.get("messages")).get(0)).get("code"));
    }

    @Test
    void jqlValidityIsReported() throws Exception {
        final HostHttp admin = new HostHttp(host, "admin");
        assertEquals(Map.of("valid", true), admin.get("system/jql?jql=" + q("project = ALPHA")).json(Map.class));
        // A clause missing its value must give valid false. Only the reply body is compared, not
        // its status.
        assertEquals(Map.of("valid", false), admin.get("system/jql?jql=" + q("project = ")).json(Map.class));
    }
}
