/*
 * Checks that the add-on's stored data loses what the host deletes. First, references to users,
 * groups, a project role and projects are stored through REST as an administrator and as bob. Then
 * the host's directory deletes them. Finally, the result is read back both through REST and
 * through the add-on's own components, such as user preferences and the MRU list.
 */
package vivid.trace.datatypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;
import vivid.stubs.jira.Directory;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.components.UserPreferences;

/** The add-on's stored data loses what the host deletes: users, groups, projects and project roles. */
class JiraEventListenersForDatatypesTest extends HostTest {

    /**
     * Reads the project's trace-visibility setting as an administrator and returns each
     * principal's id in stored order, so a deleted group, role or user simply drops out of the
     * list.
     */
    private static List<Object> visibility(final String project) throws Exception {
        final Map<?, ?> reply = new HostHttp(host, "admin").get("project/" + project + "?key=trace-visibility").json(Map.class);
        final Object principals = ((Map<?, ?>) reply.get("trace-visibility")).get("project");
        return ((List<?>) principals).stream().map(p -> ((Map<?, ?>) p).get("id")).collect(Collectors.toList());
    }

    @Test
    void deletionsInTheHostCleanUpTheAddOnsData() throws Exception {
        final Directory directory = host.services().directory();
        final HostHttp admin = new HostHttp(host, "admin"), bob = new HostHttp(host, "bob");
        admin.put("project/ALPHA", "{\"trace-visibility\":[{\"type\":\"group\",\"id\":\"testers\"},"
                + "{\"type\":\"project-role\",\"id\":\"10001\"},{\"type\":\"user\",\"id\":\"bob\"},{\"type\":\"user\",\"id\":\"alice\"}]}");
        admin.put("project/DOCS", "{\"issue-context-trace-display-format\":\"webpanel\",\"trace-visibility\":[{\"type\":\"group\",\"id\":\"developers\"}]}");
        // Bob creates the trace himself, so its creation record names him as the creator until he
        // is deleted.
        final Object id = bob.post("trace", "{\"name\":\"Bob's\",\"configuration\":\"{}\"}").json(Map.class).get("id");
        bob.put("trace/" + id, "{\"acl\":[{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"owner\"},{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"}]}");
        bob.put("user", "{\"distance\":\"4\"}");
        // The user object is fetched before the deletion, because the preference and MRU lookups
        // below still need it after the directory no longer knows the name.
        final ApplicationUser bobUser = directory.getUserByName("bob");

        directory.deleteGroup("testers");
        directory.deleteProjectRole(directory.getProjectRole(10001L));
        directory.deleteUser("bob");
        // Of the four principals stored for ALPHA, only alice remains once the testers group, role
        // 10001 and bob are gone.
        assertEquals(List.of("alice"), visibility("ALPHA"));
        final Map<?, ?> trace = new HostHttp(host, "alice").get("trace/" + id + "?key=acl&key=creation&key=favorite-count").json(Map.class);
        assertEquals(1, ((List<?>) trace.get("acl")).size());
        assertFalse(((Map<?, ?>) trace.get("creation")).containsKey("creator"));
        assertEquals(0, trace.get("favorite-count"));
        assertTrue(host.bean(UserPreferences.class).getUserPreferences(bobUser).isEmpty());
        assertTrue(host.bean(TraceConfigurationMRU.class).getMRUs(bobUser).isEmpty());

        final Project docs = directory.getProjectObjByKey("DOCS");
        directory.removeProject(docs);
        // Removing the project must clear both its visibility access control and all key-value
        // rows stored under its id.
        assertTrue(host.bean(TraceVisibilityAccessControl.class).getForProject(docs).isEmpty());
        assertTrue(ObjectKeyValue.getValues(host.activeObjects(), "project", docs.getId().toString()).isEmpty());
    }
}
