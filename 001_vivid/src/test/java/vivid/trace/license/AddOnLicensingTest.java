/*
 * Drives the add-on's licence page, the identity endpoint and the licence gate on the graph and
 * the relation JQL functions over HTTP, then checks Vivid-issued licences directly. No licence is
 * set before each test, and the first test expects none to be installed. Tests that install a
 * Marketplace licence or a stored key undo it in finally. The last test builds licences in memory
 * with a fixed clock and compares only the codes of their status messages.
 */
package vivid.trace.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.entity.LicenseType;

import io.vavr.control.Option;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;
import vivid.MarketplaceLicence;
import vivid.license.LicenseV1;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.Factory;
import vivid.trace.jira.gen.VividTraceForJiraProductIdentity;

/** The licence page (AddOnLicenseServlet), the licence status it shares with GET identity, and the gate on the licensed jobs. */
class AddOnLicensingTest extends HostTest {

    /**
     * An absolute path, unlike the relative graph and identity paths used below.
     */
    private static final String PAGE = "/plugins/servlet/vivid.trace/license";

    private static String identityMessage(final String user) throws Exception {
        // Takes the text of the first entry in the identity reply's messages list. The page must
        // contain it, which shows both answers come from one licence status.
        return (String) ((Map<?, ?>) ((List<?>) new HostHttp(host, user).get("identity").json(Map.class).get("messages")).get(0)).get("message");
    }

    @Test
    void withoutALicenceThePageShowsTheStatusAndTheGatedJobsRefuse() throws Exception {
        final String page = new HostHttp(host, "admin").get(PAGE).body();
        // The page marks the status message with its code in a data-code attribute.
        assertTrue(page.contains("data-code=\"VTE-17\""), page);
        assertTrue(page.contains("No license is installed."), page);
        assertTrue(page.contains(identityMessage("alice")), page);

        final HostHttp alice = new HostHttp(host, "alice");
        final HostHttp.Reply graph = alice.get("graph/relations?relationsSeedIssuesArg=ALPHA-1");
        // The gate refuses the graph with 403 and a JSON message coded VTE-17, and refuses the JQL
        // search with 400 and a text error.
        assertEquals(403, graph.status());
        assertTrue(graph.body().contains("\"code\":\"VTE-17\""), graph.body());
        final HostHttp.Reply search = alice.get("/rest/api/2/search?jql=" + q("issue in relations(\"ALPHA-1\")"));
        assertEquals(400, search.status());
        assertTrue(search.body().contains("Vivid Trace has no valid license"), search.body());
    }

    @Test
    void aMalformedKeyIsRefusedWithVTE21AndNothingIsStored() throws Exception {
        // As a browser does: the form post carries the XSRF cookie that the page's GET set, and no header.
        final HostHttp admin = new HostHttp(host, "admin");
        // Without the prior GET there is no XSRF cookie yet, so the post is refused with 403
        // before the key is read.
        assertEquals(403, admin.send("POST", PAGE, "update=update&licenseKey=abc", false).status());
        admin.get(PAGE);
        // Once the GET has set the cookie, the same form post reaches the servlet and gets VTE-21
        // back in a 200 page.
        final HostHttp.Reply reply = admin.send("POST", PAGE, "update=update&licenseKey=abc", false);
        assertEquals(200, reply.status());
        assertTrue(reply.body().contains("data-code=\"VTE-21\""), reply.body());
        // An empty Option shows the malformed key was not stored.
        assertTrue(host.context().getBean(AddOnConfiguration.class).getVividIssuedLicense().isEmpty());
        assertTrue(admin.get(PAGE).body().contains("No license is installed."));
    }

    @Test
    void theRemoveCommandAndAnEmptyKeyRemoveTheStoredKey() throws Exception {
        final AddOnConfiguration configuration = host.context().getBean(AddOnConfiguration.class);
        final HostHttp admin = new HostHttp(host, "admin");
        // "licenseKey=+" is a form-encoded single space, so an update with a blank key acts the
        // same as the remove command.
        for (final String form : List.of("remove=remove", "update=update&licenseKey=+")) {
            configuration.setVividIssuedLicense("stored key");
            final HostHttp.Reply reply = admin.send("POST", PAGE, form, true);
            assertTrue(reply.body().contains("The license key was removed."), reply.body());
            assertTrue(configuration.getVividIssuedLicense().isEmpty(), form);
        }
    }

    @Test
    void whoIsNoSystemAdministratorIsSentToSignIn() throws Exception {
        host.context().getBean(AddOnConfiguration.class).setVividIssuedLicense("stored key");
        try {
            // A null user sends the request without signing in.
            for (final String user : new String[] {"manager", "alice", null}) {
                final HostHttp http = new HostHttp(host, user);
                // Both the page GET and the remove POST redirect to sign-in, with os_destination
                // pointing back.
                for (final HostHttp.Reply reply : List.of(http.get(PAGE), http.send("POST", PAGE, "remove=remove", true))) {
                    assertEquals(302, reply.status(), user);
                    assertTrue(reply.header("Location").contains("/login.jsp?os_destination="), user);
                }
            }
            // The remove POSTs above did not remove the stored key.
            assertTrue(host.context().getBean(AddOnConfiguration.class).getVividIssuedLicense().isDefined());
        } finally {
            host.context().getBean(AddOnConfiguration.class).removeVividIssuedLicense();
        }
    }

    @Test
    void aValidMarketplaceLicenceOpensTheGateAndShowsItsTypeAndBanner() throws Exception {
        final HostHttp admin = new HostHttp(host, "admin");
        final HostHttp alice = new HostHttp(host, "alice");
        try {
            // With the second argument false, the licence still shows as VTE-17 and the graph
            // still answers 403. With true, the gate opens below.
            host.licenseManager().setLicenseForTests(new MarketplaceLicence(LicenseType.TESTING, false));
            assertTrue(admin.get(PAGE).body().contains("data-code=\"VTE-17\""));
            assertEquals(403, alice.get("graph/relations?relationsSeedIssuesArg=ALPHA-1").status());

            host.licenseManager().setLicenseForTests(new MarketplaceLicence(LicenseType.TESTING, true));
            final String page = admin.get(PAGE).body();
            assertTrue(page.contains(identityMessage("alice")), page);
            // The page lists the licence's type and organisation as definition-list entries.
            assertTrue(page.contains("The license is valid.") && page.contains("<dd>Trial license</dd>") && page.contains("<dd>Example Org</dd>"), page);
            final HostHttp.Reply graph = alice.get("graph/relations?relationsSeedIssuesArg=ALPHA-1");
            assertEquals(200, graph.status(), graph.body());
            assertFalse(graph.body().contains("VTE-17"), graph.body());
            assertEquals(200, alice.get("/rest/api/2/search?jql=" + q("issue in relations(\"ALPHA-1\")")).status());
            // The trace page also shows the licence type as a banner.
            assertTrue(alice.get("/secure/trace/").body().contains("Trial license"));
        } finally {
            host.licenseManager().setLicenseForTests(null);
        }
    }

    /** A Vivid-issued licence of these attributes, checked at this instant against a Jira of 25 users. */
    private static VividIssuedLicense vividIssued(final String maintenanceExpiry, final Object userTier, final DateTime now) {
        // The user count of 25 is passed in as an Option. The anonymous subclass overrides now()
        // so every check sees the given instant instead of the clock. The tier is an Object
        // because both 25 and "25" are tried.
        return new VividIssuedLicense(Option.none(),
                new LicenseV1(Map.of("maintenance-expiry-date", maintenanceExpiry, "jira-user-tier", userTier)), Option.of(25)) {
            @Override
            public DateTime now() {
                return now;
            }
        };
    }

    private static List<String> codes(final VividIssuedLicense licence) {
        final Factory f = host.context().getBean(Factory.class);
        // A message with no code maps to "", so a valid licence with a plain status gives [""].
        return licence.getStatusMessages(f.i18nResolverAdapterOption, f.dateTimeFormatterFactory, f.addOnInformation)
                .messages.stream().map(m -> m.getCodeOption().getOrElse("")).toList();
    }

    @Test
    void vividIssuedLicencesAreCheckedForMaintenanceAndUserTier() {
        final DateTime release = VividTraceForJiraProductIdentity.RELEASE_DATE;
        // Maintenance ended before this release: not valid for it.
        final VividIssuedLicense beforeRelease = vividIssued(release.minusDays(1).toString(), "unlimited", release);
        assertFalse(beforeRelease.isValid());
        assertEquals(List.of("VTE-22"), codes(beforeRelease));
        // Maintenance covered this release and has ended since: still valid, with the expiry warning.
        final VividIssuedLicense expired = vividIssued(release.toString(), 25, release.plusDays(30));
        assertTrue(expired.isValid());
        assertEquals(List.of("VTW-14"), codes(expired));
        // Expiry 30 days after now, and a tier of "25" read from a string, give one message
        // without a code.
        assertEquals(List.of(""), codes(vividIssued(release.plusDays(30).toString(), "25", release)));
        // Too few users, or a tier that can't be read.
        assertEquals(List.of("VTE-23"), codes(vividIssued(release.toString(), 10, release)));
        // A tier that is no number gets VTE-21, the same code as a malformed key.
        assertEquals(List.of("VTE-21"), codes(vividIssued(release.toString(), "many", release)));
    }
}
