/*
 * Exercises the item fields, both through REST and directly. One part is the list offered to field
 * pickers, filtered by the projects the user may browse. The other is the field values that trace
 * items carry for a given card layout. The last test drives IssueFieldCollector on issues from the
 * host's issue store to show which layout entries get collected. A field id is one of these
 * prefixes followed by either a system field name or a custom field number.
 */
package vivid.trace.ifc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;
import vivid.MarketplaceLicence;
import vivid.trace.components.Factory;

/** Item fields: the list for pickers, and the values that a trace's items carry. */
class ItemFieldsTest extends HostTest {

    /**
     * System field ids end in a name such as key, while custom field ids end in a number such as
     * 10102.
     */
    private static final String SYSTEM = ":jira.issue-field.system/";
    private static final String CFTYPE = ":jira.issue-field.cftype/";

    @SuppressWarnings("unchecked")
    private static Map<String, String> itemFields(final String user) throws Exception {
        final Map<?, ?> system = (Map<?, ?>) new HostHttp(host, user).get("system?key=item-fields").json(Map.class).get("system");
        return ((List<Map<String, String>>) system.get("item-fields")).stream()
                .collect(Collectors.toMap(f -> f.get("id"), f -> f.get("name")));
    }

    @Test
    void itemFieldsListTheSystemFieldsByNameAndTheCustomFields() throws Exception {
        final Map<String, String> fields = itemFields("alice");
        // The expected size is written as two summands, and any field added to or dropped from the
        // listing changes it.
        assertEquals(32 + 7, fields.size());
        assertEquals("Key", fields.get(SYSTEM + "key"));
        assertEquals("Fix versions", fields.get(SYSTEM + "fix-versions"));
        assertEquals("Remaining estimate", fields.get(SYSTEM + "time-estimate-remaining"));
        // A name that starts with a colon is an id echoed in place of a name, so every listed
        // field must have resolved to real text.
        fields.forEach((id, name) -> assertFalse(name.startsWith(":"), id + " has no name"));
        assertEquals("Story Points", fields.get(CFTYPE + "10102"));
        assertEquals("Platforms", fields.get(CFTYPE + "10106"));
    }

    @Test
    void aCustomFieldOfOnlyProjectsTheUserCannotBrowseIsNotListed() throws Exception {
        // Platforms belongs to BETA alone, which carol may not browse; the fields of all projects stay.
        final Map<String, String> fields = itemFields("carol");
        assertFalse(fields.containsKey(CFTYPE + "10106"));
        assertTrue(fields.containsKey(CFTYPE + "10102"));
    }

    @Test
    void traceItemsCarryTheValuesOfTheFieldsInTheItemCardLayout() throws Exception {
        // A paid licence is installed first, and the finally block sets it back to null, so later
        // tests run without one.
        host.licenseManager().setLicenseForTests(MarketplaceLicence.PAID);
        try {
            // Builds the card layout as a bracketed, space-separated list of maps in the layout's
            // keyword syntax, with one 1-by-1 cell at 0,0 per field. For example, the first entry
            // reads {:id ":jira.issue-field.system/status" :x 0 :y 0 :w 1 :h 1}.
            final String layout = "[" + List.of("system/status", "system/assignee", "system/fix-versions", "system/due-date",
                            "system/priority", "system/reporter", "system/watches", "system/votes", "system/time-estimate-original",
                            "cftype/10100", "cftype/10105").stream()
                    .map(id -> "{:id \":jira.issue-field." + id + "\" :x 0 :y 0 :w 1 :h 1}").collect(Collectors.joining(" ")) + "]";
            // The layout is URL-encoded because it holds spaces, quotes, colons and braces.
            final Map<?, ?> graph = new HostHttp(host, "alice").get("graph/relations?distance=0&relationsSeedIssuesArg=ALPHA-2&itemCardLayout="
                    + q(layout)).json(Map.class);
            final Map<?, ?> item = (Map<?, ?>) ((Map<?, ?>) graph.get("issues")).get("ALPHA-2");
            // Key and summary appear even though the layout does not list them. All values come
            // back flattened to strings: the due date as epoch milliseconds, the original estimate
            // as 1w, and the user fields as user names.
            assertEquals(Map.ofEntries(Map.entry(SYSTEM + "key", "ALPHA-2"), Map.entry(SYSTEM + "summary", "Card checkout flow"),
                    Map.entry(SYSTEM + "status", "3"), Map.entry(SYSTEM + "assignee", "alice"), Map.entry(SYSTEM + "fix-versions", "2.0"),
                    Map.entry(SYSTEM + "due-date", "1717110000000"), Map.entry(SYSTEM + "priority", "2"), Map.entry(SYSTEM + "reporter", "bob"),
                    Map.entry(SYSTEM + "watches", "2"), Map.entry(SYSTEM + "votes", "1"), Map.entry(SYSTEM + "time-estimate-original", "1w"),
                    Map.entry(CFTYPE + "10100", "Payments"), Map.entry(CFTYPE + "10105", "Bob Baker")), item);
            assertEquals("Bob Baker", ((Map<?, ?>) ((Map<?, ?>) graph.get("userMap")).get("bob")).get("displayName"));
        } finally {
            host.licenseManager().setLicenseForTests(null);
        }
    }

    @Test
    void onlyTheMandatoryFieldsAndTheKnownFieldsOfTheLayoutWithAValueAreCollected() {
        final Factory factory = host.bean(Factory.class);
        // The layout mixes several kinds of entry: fields that have values, a field ALPHA-1 leaves
        // empty, an unknown system name, an unknown custom id, a non-numeric custom id, and
        // sub-tasks. Only the entries in the expected map survive.
        final IssueFieldCollector collector = new IssueFieldCollector("[{:id \":jira.issue-field.system/summary\"} {:id \""
                + SYSTEM + "resolution-date\"} {:id \"" + SYSTEM + "no-such-field\"} {:id \"" + CFTYPE + "99999\"} {:id \"" + CFTYPE
                + "x\"} {:id \"" + CFTYPE + "10104\"} {:id \"" + SYSTEM + "components\"} {:id \"" + SYSTEM + "sub-tasks\"}]", factory);
        assertEquals(Map.of(SYSTEM + "key", "ALPHA-1", SYSTEM + "summary", "Payments overhaul", SYSTEM + "components", "Backend",
                        CFTYPE + "10104", "roadmap, q2"),
                collector.collectAttributesForIssue(host.services().issueStore().getIssue("ALPHA-1")));
        // ALPHA-3 also yields resolution, which the layout never named, and it lacks the custom
        // field. So what gets collected depends on the issue as well as on the layout. Only the
        // key set is compared here.
        assertEquals(Set.of(SYSTEM + "key", SYSTEM + "summary", SYSTEM + "resolution", SYSTEM + "resolution-date", SYSTEM + "components"),
                collector.collectAttributesForIssue(host.services().issueStore().getIssue("ALPHA-3")).keySet());
    }
}
