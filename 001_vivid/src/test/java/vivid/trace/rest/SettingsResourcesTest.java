/*
 * Covers the add-on's settings over HTTP: add-on-wide settings at "addon", per-project settings at
 * "project/<id or key>" and per-user preferences at "user". The trace visibility access control is
 * also read directly as a bean. A numeric setting such as issue-count-soft-maximum replies as a
 * map of "default" and "current". The helpers pull current values, message codes in order, and
 * principal ids out of the JSON. Tests that change add-on settings reset them with DELETE so later
 * tests see the defaults.
 */
package vivid.trace.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.Factory;

/** Add-on settings, project configurations and user preferences over HTTP through the start. */
class SettingsResourcesTest extends HostTest {

    /**
     * Returns the current entry: {"default": 1000, "current": 1000} gives 1000.
     */
    private static Object current(final Map<?, ?> reply, final String key) {
        return ((Map<?, ?>) reply.get(key)).get("current");
    }

    /**
     * Keeps the messages in reply order, which matters where a list of codes is compared.
     */
    private static List<Object> codes(final HostHttp.Reply reply) throws Exception {
        return ((List<?>) reply.json(Map.class).get("messages")).stream()
                .map(m -> ((Map<?, ?>) m).get("code")).collect(Collectors.toList());
    }

    private static List<Object> ids(final Object principals) {
        return ((List<?>) principals).stream().map(p -> ((Map<?, ?>) p).get("id")).collect(Collectors.toList());
    }

    @Test
    void addOnSettingsAreReadByAllAndChangedAndResetBySystemAdminsOnly() throws Exception {
        // Reading works without signing in.
        assertEquals(1000, current(new HostHttp(host, null).get("addon").json(Map.class), "issue-count-soft-maximum"));
        final String body = "{\"issue-count-soft-maximum\":\"5\",\"trace-visibility\":[{\"type\":\"group\",\"id\":\"developers\"},{\"type\":\"user\",\"id\":\"bob\"}]}";
        assertEquals(401, new HostHttp(host, null).put("addon", body).status());
        // A signed-in user who is not a system administrator gets a VTE-28 message.
        assertEquals(List.of("VTE-28"), codes(new HostHttp(host, "alice").put("addon", body)));
        // The user manager reports isUserJiraAdmin true further down, yet gets 403 here, so reset
        // needs more than Jira administration.
        assertEquals(403, new HostHttp(host, "manager").delete("addon?key=issue-count-soft-maximum").status());

        final HostHttp admin = new HostHttp(host, "admin");
        final Map<?, ?> changed = admin.put("addon", body).json(Map.class);
        // The string "5" in the request comes back as the integer 5.
        assertEquals(5, current(changed, "issue-count-soft-maximum"));
        // Principals keep the order they were given in.
        assertEquals(List.of("developers", "bob"), ids(changed.get("trace-visibility")));
        assertEquals(5, current(new HostHttp(host, "alice").get("addon?key=issue-count-soft-maximum").json(Map.class), "issue-count-soft-maximum"));

        // The key parameter repeats, once per setting to reset.
        final Map<?, ?> reset = admin.delete("addon?key=issue-count-soft-maximum&key=trace-visibility").json(Map.class);
        assertEquals(Map.of("default", 1000, "current", 1000), reset.get("issue-count-soft-maximum"));
        assertEquals(List.of("signed-in-users"), ids(reset.get("trace-visibility")));
    }

    @Test
    void theDefaultTraceVisibilityOfSignedInUsersLeavesAnonymousVisitorsOut() {
        final TraceVisibilityAccessControl visibility = host.bean(TraceVisibilityAccessControl.class);
        final Project docs = host.bean(ProjectManager.class).getProjectObjByKey("DOCS");
        final Factory f = host.bean(Factory.class);
        // Removing the project's own visibility makes the add-on default, signed-in users, apply
        // to DOCS.
        visibility.deleteForProject(docs);
        assertTrue(visibility.isVisibleToUser(docs, host.services().directory().getUserByKey("alice"), f));
        // A null user stands for an anonymous visitor.
        assertFalse(visibility.isVisibleToUser(docs, null, f));
    }

    @Test
    void addOnSettingsThatAreNoPositiveIntegersOrKnownFormatsComeBackAsMessages() throws Exception {
        final HostHttp.Reply reply = new HostHttp(host, "admin").put("addon",
                "{\"graph-traversal-time-limit\":\"0\",\"issue-count-soft-maximum\":\"abc\",\"issue-context-trace-display-format\":\"x\"}");
        assertEquals(200, reply.status());
        // List equality checks order: one VTE-27 follows VTE-17 for each of the three rejected
        // settings.
        assertEquals(List.of("VTE-17", "VTE-27", "VTE-27", "VTE-27"), codes(reply));
        final Map<?, ?> settings = reply.json(Map.class);
        // Rejected values leave the defaults in place: "0" is not positive, so the time limit
        // stays 3000.
        assertEquals(3000, current(settings, "graph-traversal-time-limit"));
        assertEquals(1000, current(settings, "issue-count-soft-maximum"));
        assertEquals("issuetabpanel", settings.get("issue-context-trace-display-format"));
    }

    @Test
    void projectConfigurationIsReadWithBrowseAndWrittenWithProjectAdministration() throws Exception {
        assertEquals(200, new HostHttp(host, "alice").get("project/10001").status());
        // Reading BETA as the user carol, who may not browse it, is answered with a VTE-20
        // message.
        assertEquals(List.of("VTE-20"), codes(new HostHttp(host, "carol").get("project/BETA")));
        assertEquals(403, new HostHttp(host, null).get("project/BETA").status());
        // An anonymous reader gets 200 for DOCS when asking only for isUserJiraAdmin, but 403 for
        // BETA.
        assertEquals(200, new HostHttp(host, null).get("project/DOCS?key=isUserJiraAdmin").status());
        assertEquals(404, new HostHttp(host, "alice").get("project/NOPE").status());

        final String body = "{\"issue-context-trace-display-format\":\"issuetabpanel\","
                + "\"trace-visibility\":[{\"type\":\"project-role\",\"id\":\"10000\"},{\"type\":\"user\",\"id\":\"user10104\"}]}";
        assertEquals(403, new HostHttp(host, "bob").put("project/ALPHA", body).status());
        final HostHttp alice = new HostHttp(host, "alice");
        // Written by id 10000 and read back by key ALPHA, so both name the same project.
        assertEquals(200, alice.put("project/10000", body).status());
        final Map<?, ?> read = alice.get("project/ALPHA").json(Map.class);
        // Both the add-on and the project level are reported, so a reader can tell which one
        // applies.
        assertEquals(Map.of("addon", "issuetabpanel", "project", "issuetabpanel"), read.get("issue-context-trace-display-format"));
        assertEquals(List.of("10000", "user10104"), ids(((Map<?, ?>) read.get("trace-visibility")).get("project")));
        assertEquals(false, read.get("isUserJiraAdmin"));
        assertEquals(true, new HostHttp(host, "manager").get("project/ALPHA?key=isUserJiraAdmin").json(Map.class).get("isUserJiraAdmin"));

        final Map<?, ?> deleted = alice.delete("project/ALPHA?key=trace-visibility").json(Map.class);
        // Deleting the key removes only the project entry from trace-visibility.
        assertFalse(((Map<?, ?>) deleted.get("trace-visibility")).containsKey("project"));
    }

    @Test
    void userPreferencesAreMergedPerSignedInUser() throws Exception {
        assertEquals(401, new HostHttp(host, null).get("user").status());
        assertEquals(401, new HostHttp(host, null).put("user", "{\"distance\":\"2\"}").status());
        final HostHttp alice = new HostHttp(host, "alice");
        alice.put("user", "{\"distance\":\"2\",\"viewport-mode\":\"fit\"}");
        // The second PUT overwrites distance, keeps viewport-mode and adds showRelationshipLabels.
        // Values stay strings.
        assertEquals(Map.of("distance", "5", "viewport-mode", "fit", "showRelationshipLabels", "true"),
                alice.put("user", "{\"distance\":\"5\",\"showRelationshipLabels\":\"true\"}").json(Map.class));
        // Preferences belong to each user: another user starts with an empty map.
        assertEquals(Map.of(), new HostHttp(host, "bob").get("user").json(Map.class));
        final HostHttp.Reply malformed = alice.put("user", "[1]");
        // A body that is no JSON object gives 500 with a VTE-19 message.
        assertEquals(500, malformed.status());
        assertTrue(codes(malformed).contains("VTE-19"));
    }
}
