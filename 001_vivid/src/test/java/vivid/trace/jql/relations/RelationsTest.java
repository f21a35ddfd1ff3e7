/*
 * Runs the relation JQL functions and the graph/relations endpoint end to end against the host
 * inherited from HostTest, on the sample data named below. Tests reach the code in three ways.
 * search goes through the host's REST search and turns the reply into one comparable string.
 * validate calls the function object directly to read its warnings. graph fetches the relations
 * graph and parses it after a status check. The small readers keys, relations and messages reduce
 * a graph reply to strings or sets that assertions compare. Tests that change add-on settings
 * restore them in finally so later tests see the usual limits.
 */
package vivid.trace.jql.relations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.FunctionOperand;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;
import vivid.MarketplaceLicence;
import vivid.trace.customfield.DirectionsCustomFieldManager;

/**
 * The relation JQL functions through the host's search, the VTDirections field, and graph/relations,
 * on the sample data: ALPHA-8 clones ALPHA-6 blocks ALPHA-5 blocks ALPHA-2, ALPHA-7 duplicates ALPHA-5,
 * ALPHA-3/4 sub-tasks of ALPHA-2, ALPHA-1 is epic of ALPHA-2, and links into BETA and DOCS.
 */
class RelationsTest extends HostTest {

    /** A paid Marketplace licence, set by test code only; each test but the unlicensed one runs behind it. */
    @BeforeEach
    void paid() {
        // Because this runs before every test method, a licence left changed by an earlier test is
        // back to paid before the next one starts.
        host.licenseManager().setLicenseForTests(MarketplaceLicence.PAID);
    }

    /** The sorted keys of the issues the host's search finds for the user, or its error messages. */
    @SuppressWarnings("unchecked")
    private static String search(final String user, final String jql) throws Exception {
        // The reply is read as an untyped map. A query the host rejects carries errorMessages
        // instead of issues, so the next line branches on which key is present.
        final Map<String, ?> r = new HostHttp(host, user).get("/rest/api/2/search?jql=" + q(jql)).json(Map.class);
        // Both branches give one space-joined string. Keys are sorted as strings so the order of
        // the search's own results does not matter: ALPHA-5, ALPHA-2 gives "ALPHA-2 ALPHA-5". The
        // sort is lexicographic, so a key ALPHA-10 would come before ALPHA-2.
        return r.containsKey("errorMessages") ? String.join(" ", (List<String>) r.get("errorMessages"))
                : ((List<Map<String, String>>) r.get("issues")).stream().map(i -> i.get("key")).sorted().collect(Collectors.joining(" "));
    }

    /** The function's validate as the host calls it. */
    private static MessageSet validate(final String user, final String function, final String... args) {
        // The arguments go into the operand verbatim, and that same operand sits in an "issue in"
        // clause, as when the host hands a parsed clause to the function.
        final FunctionOperand operand = new FunctionOperand(function, List.of(args));
        // The user is resolved by name from the directory. The returned MessageSet holds the
        // function's errors and warnings without any search being run.
        return host.jqlFunction(function).validate(host.services().directory().getUserByName(user), operand,
                new TerminalClauseImpl("issue", "in", operand));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> graph(final String user, final String query) throws Exception {
        final HostHttp.Reply reply = new HostHttp(host, user).get("graph/relations?" + query);
        // Any status other than 200 fails the test here, with the body as the message, before the
        // JSON is parsed.
        assertEquals(200, reply.status(), reply.body());
        return reply.json(Map.class);
    }

    private static TreeSet<String> keys(final Map<String, Object> graph) {
        // The issues entry is a map keyed by issue key. Copying its keys into a TreeSet gives a
        // set that equals any set of the same keys and prints sorted on failure.
        return new TreeSet<>(((Map<String, ?>) graph.get("issues")).keySet());
    }

    @SuppressWarnings("unchecked")
    private static String relations(final Map<String, Object> graph) {
        // Each relation is a list of strings joined with spaces, so ["ALPHA-6", "blocks",
        // "ALPHA-5"] becomes "ALPHA-6 blocks ALPHA-5". The TreeSet drops duplicates and sorts
        // them, and its toString gives the "[a, b]" form the tests compare against.
        return ((List<List<String>>) graph.get("relations")).stream().map(r -> String.join(" ", r))
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    private static String messages(final Map<String, Object> graph) {
        // String.valueOf turns a missing messages entry into "null" rather than throwing, so
        // contains checks fail with readable output.
        return String.valueOf(graph.get("messages"));
    }

    @Test
    void eachFunctionReturnsTheIssuesItsRelationsGive() throws Exception {
        // Outward from ALPHA-6: it blocks ALPHA-5 at distance 1, and ALPHA-5 blocks ALPHA-2 at
        // distance 2. The seed is kept because inclusive is not set to no.
        assertEquals("ALPHA-2 ALPHA-5 ALPHA-6", search("alice", "issue in relations(\"ALPHA-6\", \"direction = outward\", \"distance = 2\")"));
        // At distance 1 over links only, ALPHA-2 reaches ALPHA-5 (blocks), ALPHA-1 (epic) and
        // BETA-2. Its sub-tasks ALPHA-3 and ALPHA-4 are absent because links follows no sub-task
        // direction.
        assertEquals("ALPHA-1 ALPHA-2 ALPHA-5 BETA-2", search("alice", "issue in links(\"ALPHA-2\", \"distance = 1\")"));
        // The seed ALPHA-3 is not in the result. It has no sub-tasks of its own, which matches the
        // parents case in the next test.
        assertEquals("ALPHA-2", search("alice", "issue in parents(\"ALPHA-3\")"));
        assertEquals("ALPHA-3 ALPHA-4", search("alice", "issue in subtasks(\"ALPHA-2\")"));
        // ALPHA-8 clones ALPHA-6, so ALPHA-6 is its only neighbour at distance 1. The seed itself
        // is left out because relatesWith fixes inclusive = false, as its error message in the
        // next test states.
        assertEquals("ALPHA-6", search("alice", "issue in relatesWith(\"ALPHA-8\", \"distance = 1\")"));
        // With no seed issues, the issues whose VTDirections has the function's directions.
        assertEquals("ALPHA-2 BETA-2", search("alice", "issue in parents()"));
        assertEquals("ALPHA-3 ALPHA-4 BETA-3", search("alice", "issue in subtasks()"));
        // BETA-3 is missing because its directions value is 1 (parents only; see the next test),
        // so it holds no link direction.
        assertEquals("BETA-1 BETA-2 BETA-4 BETA-5", search("alice", "issue in links() AND project = BETA"));
    }

    @Test
    void theDirectionsFieldIsCreatedLockedAndHoldsEachIssuesDirections() throws Exception {
        final CustomField field = host.services().customFieldManager().getCustomFieldObjectByName("VTDirections");
        assertEquals("vivid.trace:VTDirections-custom-field-type", field.getCustomFieldType().getKey());
        // The add-on's own manager must also report the field's configuration valid, not merely
        // find the field by name.
        assertTrue(host.bean(DirectionsCustomFieldManager.class).isCustomFieldConfigurationValid());
        assertEquals(ConfigurationItemAccessLevel.LOCKED,
                host.services().customFieldManager().getManagedCustomField(field).getConfigurationItemAccessLevel());
        // parents = 1, sub-tasks = 2, inward links = 4, outward links = 8
        assertEquals("ALPHA-3 ALPHA-4 BETA-3", search("admin", "VTDirections = 1"));
        // 6 = 2 + 4: ALPHA-2 has sub-tasks and inward links but no parent and no outward link. So
        // the BETA link and the epic link both reach it as inward links.
        assertEquals("ALPHA-2", search("admin", "VTDirections = 6"));
        // 14 = 2 + 4 + 8: BETA-2 has sub-tasks and links both inward and outward, but no parent.
        assertEquals("BETA-2", search("admin", "VTDirections = 14"));
    }

    @Test
    void badParametersAnswerTheirErrorMessages() throws Exception {
        // Each case pairs a call with a fragment of its error, so the messages need not match in
        // full. Character positions count from 0: in "distance = x" the x is character 11, and in
        // "direction = sideways" the s is character 12. The value 99999999999 is above
        // Integer.MAX_VALUE, which is 2,147,483,647.
        final String[][] cases = {
            {"relations(\"ALPHA-6\", \"distance = x\")", "syntax error at character 11 of the distance parameter"},
            {"relations(\"ALPHA-6\", \"direction = sideways\")", "syntax error at character 12 of the direction parameter"},
            {"relations(\"foo\")", "Incorrect use of the JQL function relations. Usage: relations("},
            {"relations(\"ALPHA-6\", \"distance = 1\", \"distance = 2\")", "relations: the distance parameter may be given at most once."},
            {"relations(\"ALPHA-6\", \"inclusive = yes\", \"inclusive = no\")", "the inclusive parameter may be given at most once."},
            {"relations(\"ALPHA-6\", \"direction = inward\", \"direction = -outward\")", "the direction parameter may be given at most once."},
            {"relations(\"ALPHA-6\", \"artifactType = Bug\", \"artifactType = Task\")", "the artifactType parameter may be given at most once."},
            {"relations(\"ALPHA-6\", \"issueLinkType = Blocks\", \"issueLinkType = -Blocks\")", "the issueLinkType parameter may be given at most once."},
            {"relations(\"ALPHA-6\", \"distance = 99999999999\")", "the distance parameter must be a whole number from 0 to 2,147,483,647."},
            {"relations(\"ALPHA-6\", \"direction = -inward, outward, parents, subtasks\")", "the direction parameter leaves no direction to follow."},
            {"relations(\"ALPHA-99\", \"ALPHA-6\")", "relations: unknown issues: ALPHA-99"},
            {"relations(\"ALPHA-6\", \"artifactType = Nope, Bug\")", "relations: unknown artifact types: Nope"},
            {"relations(\"ALPHA-6\", \"issueLinkType = -Nope\")", "relations: unknown issue link types: Nope"},
            {"links(\"ALPHA-6\", \"direction = inward\")", "links does not accept the direction parameter, because it already sets (direction in (inward, outward))."},
            {"subtasks(\"ALPHA-2\", \"direction = parents\")", "subtasks does not accept the direction parameter, because it already sets (direction = subtasks)."},
            {"relatesWith(\"ALPHA-6\", \"inclusive = yes\")", "relatesWith does not accept the inclusive parameter, because it already sets (inclusive = false)."},
            {"relatesWith()", "relatesWith needs seed issues"},
            {"relations(\"jql = \")", "relations: the jql parameter is empty."},
            {"relations(\"jql = project = NOPE\")", "relations: the JQL query \"project = NOPE\" has an error: The value 'NOPE' does not exist"},
        };
        for (final String[] c : cases) {
            final String answer = search("alice", "issue in " + c[0]);
            // On failure, the message shows the call and the whole answer, which is either joined
            // errors or keys where an error was expected.
            assertTrue(answer.contains(c[1]), c[0] + " answered " + answer);
        }
        // Warnings come with validate, beside the results.
        assertEquals(List.of("relations: no seed issues were found."),
                List.copyOf(validate("alice", "relations", "jql = project = ALPHA AND project = DOCS").getWarningMessages()));
        // A link type filter with only the parents direction is a warning, not an error, so the
        // function still runs.
        assertTrue(validate("alice", "relations", "ALPHA-6", "direction = parents", "issueLinkType = Blocks").getWarningMessages()
                .iterator().next().startsWith("relations: issue link types were given, but the directions (parents) include no issue links"));
        // With no direction given, all four directions apply. Excluding all five link types with
        // the minus prefix leaves links to follow but no type allowed.
        assertTrue(validate("alice", "relations", "ALPHA-6", "issueLinkType = -Blocks, Cloners, Duplicate, Relates, 'Epic-Story Link'")
                .getWarningMessages().iterator().next().startsWith("relations: the directions (parents, subtasks, inward, outward) include issue links, but no"));
        // The deprecated projectConfig parameter is still accepted and only warned about.
        assertTrue(validate("alice", "relations", "ALPHA-6", "projectConfig = yes").getWarningMessages().iterator().next()
                .startsWith("relations: the projectConfig parameter is deprecated."));
    }

    @Test
    void directionsDistanceInclusiveLinkTypesAndArtifactTypesSteerTheTrace() throws Exception {
        // Each case pairs a call with its sorted keys. ALPHA-8 clones ALPHA-6, so ALPHA-8 is
        // ALPHA-6's inward neighbour. "-inward" keeps the other three directions, which at
        // distance 1 give ALPHA-5 only. Parameter names and values are matched regardless of case,
        // as in DIRECTION = OUTWARD and blocks. ALPHA-6 appears under both Bug and -Bug, so the
        // artifact filter does not drop the seed. An issue id and a jql parameter combine into one
        // set of seeds. "clones" gives the same issues as the Cloners filter further down.
        final String[][] cases = {
            {"relations(\"ALPHA-6\", \"direction = inward\")", "ALPHA-6 ALPHA-8"},
            {"relations(\"ALPHA-6\", \"direction = -inward\", \"distance = 1\")", "ALPHA-5 ALPHA-6"},
            {"relations(\"ALPHA-6\", \"DIRECTION = OUTWARD\", \"Inclusive = NO\")", "ALPHA-2 ALPHA-5"},
            {"relations(\"ALPHA-6\", \"distance = 0\")", "ALPHA-6"},
            // parents keeps a seed that has sub-tasks itself, and drops the others.
            {"parents(\"ALPHA-2\", \"ALPHA-3\")", "ALPHA-2"},
            {"relations(\"ALPHA-6\", \"distance = 1\")", "ALPHA-5 ALPHA-6 ALPHA-8"},
            {"relations(\"ALPHA-6\", \"direction = inward, outward\", \"issueLinkType = blocks\")", "ALPHA-2 ALPHA-5 ALPHA-6"},
            {"relations(\"ALPHA-6\", \"direction = inward, outward\", \"issueLinkType = -Blocks\")", "ALPHA-6 ALPHA-8"},
            {"relations(\"ALPHA-6\", \"issueLinkType = clones\")", "ALPHA-6 ALPHA-8"},
            {"relations(\"ALPHA-6\", \"artifactType = Bug\")", "ALPHA-5 ALPHA-6 ALPHA-7"},
            {"relations(\"ALPHA-6\", \"artifactType = -Bug\")", "ALPHA-6 ALPHA-8"},
            {"relations(\"10007\", \"jql = key = ALPHA-3\", \"distance = 1\")", "ALPHA-2 ALPHA-3 ALPHA-6 ALPHA-8"},
            // No seed issues: the filters apply to every issue with directions.
            {"links(\"issueLinkType = Cloners\")", "ALPHA-6 ALPHA-8"},
            {"relations(\"artifactType = Sub-task\")", "ALPHA-3 ALPHA-4 BETA-3"},
        };
        for (final String[] c : cases) {
            // The call itself is the failure message, so a failing case names itself.
            assertEquals(c[1], search("alice", "issue in " + c[0]), c[0]);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theGraphHoldsTheIssuesAndRelationsOfASeedWithTheirItemFields() throws Exception {
        // The graph takes its options as query parameters, with directions as a JSON array encoded
        // for the URL.
        final String trace = "relationsSeedIssuesArg=ALPHA-6&distance=2&directions=" + q("[\"outward\"]");
        final Map<String, Object> graph = graph("alice", trace);
        assertEquals(new TreeSet<>(List.of("ALPHA-2", "ALPHA-5", "ALPHA-6")), keys(graph));
        assertEquals("[ALPHA-5 blocks ALPHA-2, ALPHA-6 blocks ALPHA-5]", relations(graph));
        // Item fields are keyed by a namespaced field name, here the summary system field.
        assertEquals("Upgrade database driver", ((Map<String, Map<String, Object>>) graph.get("issues")).get("ALPHA-6")
                .get(":jira.issue-field.system/summary"));
        // An empty messages list prints as "[]".
        assertEquals("[]", messages(graph));
        // Leaving the seed out removes ALPHA-6 and the relation that starts at it, and keeps the
        // rest of the trace.
        final Map<String, Object> withoutSeed = graph("alice", trace + "&includeSeedIssues=false");
        assertEquals(new TreeSet<>(List.of("ALPHA-2", "ALPHA-5")), keys(withoutSeed));
        assertEquals("[ALPHA-5 blocks ALPHA-2]", relations(withoutSeed));
        // No seed: only the layout; a bad seed: its message and no issues.
        assertEquals(Map.of("itemCardLayout", "x"), graph("alice", "itemCardLayout=x"));
        final Map<String, Object> bad = graph("alice", "relationsSeedIssuesArg=ALPHA-99");
        // The comma after VTE-1 keeps codes such as VTE-17 or VTE-19 from matching.
        assertTrue(messages(bad).contains("VTE-1,") && keys(bad).isEmpty(), messages(bad));
    }

    @Test
    void theIssueCountAndTimeLimitsCutTheGraphShort() throws Exception {
        final HostHttp admin = new HostHttp(host, "admin");
        try {
            // The soft maximum is changed through the add-on settings endpoint as admin, since
            // only system administrators may change it.
            assertEquals(200, admin.put("addon", "{\"issue-count-soft-maximum\": \"2\"}").status());
            final Map<String, Object> cut = graph("alice", "relationsSeedIssuesArg=ALPHA-6");
            // With a maximum of 2, the graph stops at two issues and reports VTW-6 rather than
            // failing.
            assertEquals(2, keys(cut).size());
            assertTrue(messages(cut).contains("VTW-6"), messages(cut));
            admin.put("addon", "{\"issue-count-soft-maximum\": \"1000\", \"graph-traversal-time-limit\": \"1\"}");
            // Every issue a seed, each traced on its own: far more than 1 ms.
            final Map<String, Object> late = graph("alice", "distance=20&relationsSeedIssuesArg=" + q("jql = issuekey is not empty"));
            // Running past the time limit is reported as the VTW-15 warning in a 200 reply, which
            // graph has already checked.
            assertTrue(messages(late).contains("VTW-15"), messages(late));
        } finally {
            // Restores 1000 and 3000, the defaults that SettingsResourcesTest reads back, so later
            // tests trace without limits.
            admin.put("addon", "{\"issue-count-soft-maximum\": \"1000\", \"graph-traversal-time-limit\": \"3000\"}");
        }
    }

    @Test
    void issuesTheUserMayNotBrowseAreLeftOut() throws Exception {
        // carol can't browse BETA, whose issues link to ALPHA-2.
        assertEquals("ALPHA-1 ALPHA-2 ALPHA-3 ALPHA-4 ALPHA-5 ALPHA-6 ALPHA-7 ALPHA-8 DOCS-1 DOCS-2 DOCS-3",
                search("carol", "issue in relations(\"ALPHA-2\")"));
        // The warning gives no count and no keys of the hidden issues.
        assertEquals(List.of("Some issues are left out because you lack permission to see them."),
                List.copyOf(validate("carol", "relations", "ALPHA-2").getWarningMessages()));
        final Map<String, Object> graph = graph("carol", "relationsSeedIssuesArg=ALPHA-2");
        // 11 is the count of keys the search above returns: ALPHA-1 to ALPHA-8 and DOCS-1 to
        // DOCS-3.
        assertTrue(messages(graph).contains("VTW-7") && keys(graph).size() == 11, graph.toString());
        // A seed the user may not browse is answered as unknown, the same as a key that does not
        // exist.
        assertEquals("relations: unknown issues: BETA-2", search("carol", "issue in relations(\"BETA-2\")"));
        // A key the searcher may not browse is replaced by the issue's id.
        assertEquals(List.of("10101", "ALPHA-2"), ((ClauseSanitisingJqlFunction) host.jqlFunction("links"))
                .sanitiseOperand(host.services().directory().getUserByName("carol"), new FunctionOperand("links", List.of("BETA-2", "ALPHA-2"))).getArgs());
    }
}
