/*
 * Opens the add-on's pages, panels, menus, redirects and OpenAPI document over HTTP as the sample
 * users and as an anonymous user, and checks statuses, redirect targets and page text. The page
 * helper also fails on any i18n key or template reference left unrendered. Methods run in @Order
 * order, and methods without the annotation get JUnit's middle default. That lets the method
 * marked Integer.MAX_VALUE, which removes DOCS, run after every test that reads DOCS anonymously.
 */
package vivid.trace.jira.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.project.ProjectManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import vivid.HostHttp;
import vivid.HostTest;

/** The add-on's pages, panels and menu items, opened through the start as the users of the sample data. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PagesTest extends HostTest {

    /**
     * This is the root of the add-on's servlets. HostHttp sends a path that starts with a slash
     * unchanged, outside the REST API.
     */
    private static final String SERVLETS = "/plugins/servlet/vivid.trace/";
    /**
     * The sign-in redirect carries, after this parameter, the page to return to.
     */
    private static final String LOGIN = "/login.jsp?os_destination=";
    /** An i18n key or a Velocity reference left in the HTML instead of its text. */
    private static final Pattern UNRESOLVED = Pattern.compile("vivid\\.[a-z-]+\\.[a-z]|\\$[!{a-zA-Z]");

    /** The page opened and reads as text: no i18n key or template reference is left in it. */
    private static String page(final HostHttp.Reply reply) {
        // The body is passed as the failure message, so a wrong status shows what the server
        // answered.
        assertEquals(200, reply.status(), reply.body());
        // The pattern matches vivid, a dot, a lowercase word and a dot plus a letter, or a dollar
        // sign followed by a brace, an exclamation mark or a letter. So $user or vivid.trace.x
        // left in a page fails it, while $5 does not.
        final Matcher unresolved = UNRESOLVED.matcher(reply.body());
        // The message supplier runs only on failure, after find has set the match that group
        // reads.
        assertFalse(unresolved.find(), () -> "left in the page: " + unresolved.group());
        return reply.body();
    }

    private static void assertSentToSignIn(final HostHttp.Reply reply) {
        assertEquals(302, reply.status());
        // The Location header doubles as the message, so a wrong redirect target shows in the
        // failure.
        assertTrue(reply.header("Location").contains(LOGIN), reply.header("Location"));
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: removes the public project
    void tracePageShowsATraceByIdOrAsPostedForSignedInAndAnonymousUsers() throws Exception {
        final HostHttp alice = new HostHttp(host, "alice");
        // Trace 1 of the sample data must render with its name and query. With no licence
        // installed, the page still renders and shows the licence notice.
        String body = page(alice.get("/secure/trace/?trace=1"));
        assertTrue(body.contains("My open issues") && body.contains("assignee = currentUser() AND resolution IS EMPTY"), body);
        assertTrue(body.contains("Vivid Trace has no valid license."), body);
        assertTrue(page(alice.get("/secure/trace/?trace=999")).contains("Unknown trace ID: 999"));

        // Post/redirect/get: the posted configuration shows once.
        final HostHttp.Reply posted = alice.post("/secure/trace/", "traceConfiguration=%7B%22relationsSeedIssuesArg%22%3A%22project+%3D+DOCS%22%7D");
        // The post answers with a redirect to the bare page instead of rendering, so a browser
        // reload does not post again.
        assertEquals(302, posted.status());
        assertTrue(posted.header("Location").endsWith("/secure/trace/"));
        // The first GET shows the posted configuration and the second no longer does, so the
        // configuration is kept for a single request.
        assertTrue(page(alice.get("/secure/trace/")).contains("project = DOCS"));
        assertFalse(page(alice.get("/secure/trace/")).contains("project = DOCS"));

        // Anonymous users see the page while a public project exists, else they are sent to sign in.
        final HostHttp anonymous = new HostHttp(host, null);
        assertTrue(page(anonymous.get("/secure/trace/?trace=1")).contains("My open issues"));
        // After DOCS is removed, the same page that anonymous users opened above now redirects
        // them to sign in.
        host.services().directory().removeProject(host.bean(ProjectManager.class).getProjectObjByKey("DOCS"));
        assertSentToSignIn(anonymous.get("/secure/trace/"));
    }

    @Test
    void standalonePageShowsOneTraceAndAnswersBadOrUnknownIds() throws Exception {
        final HostHttp alice = new HostHttp(host, "alice");
        // A standalone trace is addressed by its numeric id in the path, and trace 2 renders its
        // name inside a definition list.
        final String body = page(alice.get(SERVLETS + "standalone-trace/2"));
        assertTrue(body.contains("<dd>My reported issues</dd>") && body.contains("reporter = currentUser() AND resolution IS EMPTY"), body);
        // A non-numeric id is a bad request carrying code VTE-27. A numeric id that matches no
        // trace is a 404 instead.
        final HostHttp.Reply bad = alice.get(SERVLETS + "standalone-trace/abc");
        assertEquals(400, bad.status());
        assertTrue(bad.body().contains("VTE-27"), bad.body());
        final HostHttp.Reply unknown = alice.get(SERVLETS + "standalone-trace/999");
        assertEquals(404, unknown.status());
        assertTrue(unknown.body().contains("Unknown trace ID: 999"), unknown.body());
    }

    @Test
    void adminAndProjectConfigurationPagesOpenForAdministratorsOnly() throws Exception {
        // The manager user opens the admin page, while alice is redirected to sign in rather than
        // shown an error status.
        assertTrue(page(new HostHttp(host, "manager").get(SERVLETS + "addon-admin")).contains("<h1>Vivid Trace administration</h1>"));
        assertSentToSignIn(new HostHttp(host, "alice").get(SERVLETS + "addon-admin"));

        // Alice is admitted to ALPHA's configuration while bob is not, so the check is per
        // project. An unknown key still answers with a readable message, and its status is not
        // checked.
        final String body = page(new HostHttp(host, "alice").get(SERVLETS + "project-config/ALPHA"));
        assertTrue(body.contains("Alpha Platform") && body.contains("<dd>ALPHA</dd>"), body);
        assertSentToSignIn(new HostHttp(host, "bob").get(SERVLETS + "project-config/ALPHA"));
        assertTrue(new HostHttp(host, "admin").get(SERVLETS + "project-config/NOPE").body().contains("Unknown project key: NOPE"));
    }

    @Test
    void panelsShowTheTraceContextAndTheMenuListsRecentTraces() throws Exception {
        final HostHttp bob = new HostHttp(host, "bob");
        // Bob's stored distance preference of 2 must reach the issue panel as its data-distance
        // attribute.
        bob.put("user", "{\"distance\": \"2\"}");
        String body = page(bob.get("/browse/BETA-1"));
        assertTrue(body.contains("data-issue-key=\"BETA-1\"") && body.contains("data-distance=\"2\""), body);
        assertTrue(body.contains("Vivid Trace has no valid license."), body);
        // The project page carries the project key as a data attribute, along with the panel's
        // description text.
        body = page(bob.get("/projects/BETA"));
        assertTrue(body.contains("data-project-key=\"BETA\"") && body.contains("How the issues of this project relate to each other."), body);
        // An anonymous user sees the panel on a DOCS issue. This works because the ordered test
        // that removes DOCS runs last.
        assertTrue(page(new HostHttp(host, null).get("/browse/DOCS-1")).contains("data-issue-key=\"DOCS-1\""));

        // Opened traces come first in the menu, most recent first.
        page(bob.get("/secure/trace/?trace=3"));
        // Opening trace 3 and then trace 2 makes trace 2 the most recent, so it must come first in
        // the menu.
        page(bob.get("/secure/trace/?trace=2"));
        body = page(bob.get("/projects/BETA"));
        // The expected HTML pins both the order of the two adjacent list items and the absolute
        // links built from the host's base URL.
        assertTrue(body.contains("?trace=2\">My reported issues</a></li><li><a href=\"" + host.baseUrl() + "/secure/trace/?trace=3\">Recently updated</a>"), body);
    }

    @Test
    void redirectsBulkChangeAndStableUrls() throws Exception {
        final HostHttp anonymous = new HostHttp(host, null);
        // Each known docs page redirects to a documentation path that ends in its own name.
        for (final String docs : new String[] {"getting-started", "release-notes"}) {
            final HostHttp.Reply reply = anonymous.get(SERVLETS + "redirect?docs=" + docs);
            assertEquals(302, reply.status());
            assertTrue(reply.header("Location").endsWith("/docs/2025.1/" + docs + ".html"), reply.header("Location"));
        }
        final HostHttp.Reply unknown = anonymous.get(SERVLETS + "redirect?docs=nope");
        assertEquals(400, unknown.status());
        assertTrue(unknown.body().contains("Unknown docs page 'nope'"), unknown.body());

        // The search request waits in the session for the host's bulk change; a bad query stores none.
        for (final String jql : new String[] {"project+%3D+ALPHA", "project+%3D"}) {
            // The second query is missing its value. Both queries still redirect to the host's
            // bulk edit wizard.
            final HostHttp.Reply reply = new HostHttp(host, "alice").get(SERVLETS + "bulk-operation?jqlQuery=" + jql);
            assertEquals(302, reply.status());
            assertTrue(reply.header("Location").endsWith("/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true"));
            // Takes the session id from the JSESSIONID cookie, stripping the name and everything
            // from the first semicolon on, then uses it to read what the servlet stored in that
            // session.
            final String session = reply.response().headers().allValues("Set-Cookie").stream()
                .filter(c -> c.startsWith("JSESSIONID=")).findFirst().orElseThrow().replaceAll("^JSESSIONID=|;.*", "");
            final Object stored = host.sessionAttribute(session, "jira.issue.navigator.search.request");
            // Only the valid query is stored, as a search request whose query string reads back as
            // sent. The broken one leaves the attribute unset.
            if (jql.endsWith("ALPHA")) {
                assertEquals("project = ALPHA", ((SearchRequest) stored).getQuery().getQueryString());
            } else {
                assertNull(stored);
            }
        }

        // The add-on's base path redirects to its logo, which anonymous users receive as a PNG
        // image.
        final HostHttp.Reply base = anonymous.get("/vivid-trace/");
        assertEquals(302, base.status());
        assertTrue(base.header("Location").endsWith("/vivid-trace/images/add-on-logo-144x144.png"));
        final HostHttp.Reply logo = anonymous.get("/vivid-trace/images/add-on-logo-144x144.png");
        assertEquals(200, logo.status());
        assertEquals("image/png", logo.header("Content-Type"));
    }

    @Test
    void apiServesTheOpenApiDocument() throws Exception {
        final Map<?, ?> api = new HostHttp(host, null).get("api").json(Map.class);
        // The check only requires these three paths to be present; their operations and the other
        // paths are not checked.
        assertTrue(((Map<?, ?>) api.get("paths")).keySet().containsAll(java.util.List.of("/graph/relations", "/trace/{id}", "/api")), api.toString());
    }
}
