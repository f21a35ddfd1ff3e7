/*
 * Exercises saved traces over HTTP at "trace": creating them, reading by id, access lists of
 * owner, editor and viewer, favourites, the recently used list and the bundled traces. The helpers
 * create a trace and return its id, collect trace names from a listing, and read the first message
 * code from a reply. Assertions compare sets of names so the listing's order does not matter.
 */
package vivid.trace.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;

/** Saved traces, their access rights, favourites and recently used list over HTTP through the start. */
class TraceConfigurationResourceTest extends HostTest {

    private static Object create(final HostHttp user, final String name) throws Exception {
        // The configuration is a JSON string nested inside the JSON body, hence the escaped
        // quotes: the server receives "{\"distance\":2}" as text.
        return user.post("trace", "{\"name\":\"" + name + "\",\"configuration\":\"{\\\"distance\\\":2}\"}").json(Map.class).get("id");
    }

    private static Set<Object> names(final HostHttp user, final String query) throws Exception {
        // The query string is appended after key=name, so it must start with &. Listings are a map
        // keyed by trace id.
        return ((Map<?, ?>) user.get("trace?key=name" + query).json(Map.class).get("trace-configurations")).values().stream()
                .map(t -> ((Map<?, ?>) t).get("name")).collect(Collectors.toSet());
    }

    private static Object code(final HostHttp.Reply reply) throws Exception {
        // Takes the code of the first message only.
        return ((Map<?, ?>) ((List<?>) reply.json(Map.class).get("messages")).get(0)).get("code");
    }

    @Test
    void savedTracesFollowOwnerEditorAndViewerRightsAndJiraAdminsSeeAll() throws Exception {
        final HostHttp alice = new HostHttp(host, "alice"), bob = new HostHttp(host, "bob"), carol = new HostHttp(host, "carol");
        final Object id = create(alice, "Alice one"), other = create(alice, "Alice two");
        // The creator's new traces are favourites at once.
        assertEquals(Set.of("Alice one", "Alice two"), names(alice, "&favorite=true"));
        // A user with no rights gets 404 rather than 403.
        assertEquals(404, bob.get("trace/" + id).status());

        final Map<?, ?> acl = alice.put("trace/" + id, "{\"acl\":[{\"type\":\"user\",\"id\":\"alice\",\"aspect\":\"owner\"},"
                + "{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"editor\"},{\"type\":\"user\",\"id\":\"user10104\",\"aspect\":\"viewer\"}]}").json(Map.class);
        assertEquals(3, ((List<?>) acl.get("acl")).size());
        assertEquals("editor", bob.get("trace/" + id + "?key=effective-access").json(Map.class).get("effective-access"));
        // An editor may change the configuration, which comes back as given.
        assertEquals("{}", bob.put("trace/" + id, "{\"configuration\":\"{}\"}").json(Map.class).get("configuration"));
        // An editor may not rename the trace: VTE-33.
        assertEquals("VTE-33", code(bob.put("trace/" + id, "{\"name\":\"Bob's\"}")));
        assertEquals(403, carol.put("trace/" + id, "{\"configuration\":\"{}\"}").status());
        // carol may mark the trace as a favourite though she may not edit it.
        assertEquals(true, carol.put("trace/" + id, "{\"favorite\":true}").json(Map.class).get("favorite"));
        assertEquals(Set.of("Alice one"), names(carol, "&favorite=true"));
        // The count of 2 is alice's and carol's favourites.
        assertEquals(2, alice.get("trace/" + id + "?key=favorite-count").json(Map.class).get("favorite-count"));

        final HostHttp manager = new HostHttp(host, "manager");
        // The id parameter repeats to ask for several traces. manager holds no rights on either
        // trace but sees both.
        assertEquals(Set.of("Alice one", "Alice two"), names(manager, "&id=" + id + "&id=" + other));
        assertEquals("Renamed", manager.put("trace/" + other, "{\"name\":\"Renamed\"}").json(Map.class).get("name"));
        // An editor may not delete the trace. Its owner may, and then it is gone.
        assertEquals(403, bob.delete("trace/" + id).status());
        assertEquals(204, alice.delete("trace/" + id).status());
        assertEquals(404, alice.get("trace/" + id).status());
    }

    @Test
    void badTraceIdsAndOwnerlessAclsGetTheirMessages() throws Exception {
        final HostHttp admin = new HostHttp(host, "admin");
        // A non-numeric id gets 400 on GET and a VTE-27 message on DELETE.
        assertEquals(400, admin.get("trace/abc").status());
        assertEquals("VTE-27", code(admin.delete("trace/abc")));
        // An unknown id gets a VTE-20 message on GET and 404 on PUT.
        assertEquals("VTE-20", code(admin.get("trace/99999")));
        assertEquals(404, admin.put("trace/99999", "{\"name\":\"x\"}").status());
        final Object id = create(admin, "Admin ACL");
        // An empty access list gets a VTE-19 message.
        assertEquals("VTE-19", code(admin.put("trace/" + id, "{\"acl\":[]}")));
        final HostHttp.Reply ownerless = admin.put("trace/" + id,
                "{\"acl\":[{\"type\":\"user\",\"id\":\"admin\",\"aspect\":\"viewer\"},{\"type\":\"user\",\"id\":\"bob\",\"aspect\":\"editor\"}]}");
        assertEquals(400, ownerless.status());
        // The ownerless list was refused whole: admin is still owner, not viewer.
        assertEquals("owner", admin.get("trace/" + id + "?key=effective-access").json(Map.class).get("effective-access"));
    }

    @Test
    void recentlyUsedTracesComeMostRecentFirstAndAreCleared() throws Exception {
        final HostHttp bob = new HostHttp(host, "bob");
        final Object first = create(bob, "Bob one"), second = create(bob, "Bob two");
        // Reading "Bob one" moves it ahead of the more recently created "Bob two".
        bob.get("trace/" + first);
        assertEquals(List.of(Map.of("id", first.toString(), "name", "Bob one"), Map.of("id", second.toString(), "name", "Bob two")),
                bob.get("trace/mru").json(List.class));
        assertEquals(204, bob.delete("trace/mru").status());
        assertEquals(List.of(), bob.get("trace/mru").json(List.class));
    }

    @Test
    void bundledTracesExistFromTheStartAndBecomeFavouritesOfEachUserOnce() throws Exception {
        final Set<String> bundled = Set.of("My open issues", "My reported issues", "Recently updated", "Recently viewed");
        final HostHttp manager = new HostHttp(host, "manager");
        // Before the first visit to the trace page, manager has no favourites.
        assertEquals(Set.of(), names(manager, "&favorite=true"));
        // The first visit to the trace page makes the four bundled traces favourites.
        assertEquals(200, manager.get("/secure/trace/").status());
        assertEquals(bundled, names(manager, "&favorite=true"));
        final Object id = ((Map<?, ?>) manager.get("trace?key=id&favorite=true").json(Map.class).get("trace-configurations")).keySet().iterator().next();
        manager.put("trace/" + id, "{\"favorite\":false}");
        manager.get("/secure/trace/");
        // After one is unmarked and the page visited again, it is not added back, leaving 3.
        assertEquals(3, names(manager, "&favorite=true").size());
    }
}
