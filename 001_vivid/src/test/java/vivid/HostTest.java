package vivid;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import vivid.stubs.Host;

/** Boots the add-on in the host stand-in once per test class, on an in-memory database. */
public abstract class HostTest {

    protected static Host host;

    @BeforeAll
    static void startHost() throws Exception {
        host = Host.start(0, null);
    }

    @AfterAll
    static void stopHost() throws Exception {
        host.stop();
    }

    /** A query parameter value, URL-encoded. */
    protected static String q(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
