/*
 * Drives the add-on's component and current-project JQL functions through the host's REST search
 * as sample users, and calls currentProjectRoles directly through its JqlFunction. Each search is
 * reduced to one string, either the found keys joined by spaces or the refused query's error list,
 * so a single equality check covers both outcomes. currentProject and currentProjectRoles depend
 * on the project the user viewed last. Their tests therefore first open a page with the same
 * client, whose cookies keep the session.
 */
package vivid.trace.jql.cs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.FunctionOperand;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import vivid.HostHttp;
import vivid.HostTest;

/** The JQL functions components(), currentProject() and currentProjectRoles(), run through the host's search. */
class CsJqlFunctionsTest extends HostTest {

    /**
     * The JQL is URL-encoded into the host's own search endpoint, outside the add-on's REST API.
     */
    private static HostHttp.Reply search(final HostHttp http, final String jql) throws Exception {
        return http.get("/rest/api/2/search?jql=" + q(jql));
    }

    /** The keys of the issues found, or the error messages of a refused search. */
    private static String found(final HostHttp http, final String jql) throws Exception {
        // A refused query is recognised by its errorMessages key, and the list is rendered through
        // String.valueOf, for example [Unknown project key: BETA]. Otherwise the issue keys are
        // joined in the order the search returned them.
        final Map<?, ?> body = search(http, jql).json(Map.class);
        return body.containsKey("errorMessages") ? String.valueOf(body.get("errorMessages"))
                : ((List<?>) body.get("issues")).stream().map(i -> (String) ((Map<?, ?>) i).get("key")).collect(Collectors.joining(" "));
    }

    @Test
    void componentsGivesTheComponentsOfIssuesAndProjects() throws Exception {
        // BETA-3's Android and DOCS's Guides and API Reference
        assertEquals("BETA-2 BETA-3 DOCS-1 DOCS-2 DOCS-3", found(new HostHttp(host, "alice"), "component in components(BETA-3, DOCS) ORDER BY key"));
    }

    @Test
    void componentsFiltersByLeadAndStatus() throws Exception {
        final HostHttp alice = new HostHttp(host, "alice");
        // Without issues or projects, the components of every browsable project: Frontend and iOS
        assertEquals("ALPHA-2 ALPHA-4 BETA-2 BETA-4", found(alice, "component in components(\"lead = bob\") ORDER BY key"));
        // The project is given by its name, single-quoted inside the JQL string because the name
        // holds a space. ProjectsParameter strips those quotes before the project lookup.
        assertEquals("ALPHA-2 ALPHA-4", found(alice, "component in components(\"'Alpha Platform'\", \"lead = bob\") ORDER BY key"));
        // Parameters may come in any order: here the project precedes the status filter, and on
        // the next line it follows it.
        assertEquals("ALPHA-7", found(alice, "component in components(ALPHA, \"status = archived\")"));
        assertEquals("BETA-2 BETA-3 BETA-4", found(alice, "component in components(\"status = active\", BETA) ORDER BY key"));
    }

    @Test
    void anEmptyMalformedOrUnknownComponentsParameterGivesTheFunctionsMessage() throws Exception {
        final HostHttp alice = new HostHttp(host, "alice");
        // A lone equals sign does not parse, so the search answers 400 with the function's usage
        // text rather than a generic JQL error.
        final HostHttp.Reply reply = search(alice, "component in components(\"=\")");
        assertEquals(400, reply.status());
        assertTrue(reply.body().contains("Incorrect use of the JQL function components. Usage: components(<issue key or id>"), reply.body());
        // An empty string gives the same usage message. A bad status value instead names the
        // status parameter and gives that parameter's own usage.
        assertTrue(found(alice, "component in components(\"\")").contains("Incorrect use of the JQL function components."));
        assertTrue(found(alice, "component in components(\"status = foo\")").contains("of the status parameter. Usage: \"status = active"));
        // Unknown users and unknown issues are each reported with the function name and the values
        // that were not found.
        assertTrue(found(alice, "component in components(\"lead = nobody\")").contains("components: unknown users: nobody"));
        assertTrue(found(alice, "component in components(NOPE-99)").contains("components: unknown issues: NOPE-99"));
        // A project carol may not browse reads as an unknown one
        assertEquals("[Unknown project key: BETA]", found(new HostHttp(host, "carol"), "component in components(BETA)"));
    }

    @Test
    void currentProjectIsTheProjectLastShown() throws Exception {
        final HostHttp bob = new HostHttp(host, "bob");
        // found returns an empty string only for a successful search with no hits, because an
        // error list always renders with brackets. So before bob views anything, the function
        // matches nothing without failing.
        assertEquals("", found(bob, "project = currentProject()"));
        // Viewing an issue makes that issue's project, DOCS, the current project for later
        // searches by the same client.
        assertEquals(200, bob.get("/browse/DOCS-2").status());
        assertEquals("DOCS-1 DOCS-2 DOCS-3", found(bob, "project = currentProject() ORDER BY key"));
        // Viewing a project page replaces the current project with BETA, and the key clause
        // narrows the result to a single issue.
        assertEquals(200, bob.get("/projects/BETA").status());
        assertEquals("BETA-1", found(bob, "project = currentProject() AND key = BETA-1"));
        // The function takes no argument, so passing a project is refused with its usage message.
        assertTrue(found(bob, "project = currentProject(BETA)").contains("Incorrect use of the JQL function currentProject."));
    }

    @Test
    void currentProjectRolesAreTheUsersRolesInTheProjectLastShown() throws Exception {
        // The function is fetched from the host and called directly, with an operand and a
        // projectRole in clause built by hand in the same shape the search would build them.
        final JqlFunction fn = host.jqlFunction("currentProjectRoles");
        final FunctionOperand operand = new FunctionOperand("currentProjectRoles", List.of());
        final TerminalClauseImpl clause = new TerminalClauseImpl("projectRole", "in", operand);
        final ApplicationUser alice = host.services().directory().getUserByKey("alice");
        // Opening ALPHA's project page as alice sets her current project. The session's logged-in
        // user is also set for the direct calls, and the finally block clears it so later code
        // sees no user.
        assertEquals(200, new HostHttp(host, "alice").get("/projects/ALPHA").status());
        host.services().session().setLoggedInUser(alice);
        try {
            assertTrue(fn.validate(alice, operand, clause).getErrorMessages().isEmpty());
            // Administrators (as alice) and Developers (through the group developers)
            assertEquals(List.of(10001L, 10002L), fn.getValues(new QueryCreationContext(alice), operand, clause).stream()
                    .map(QueryLiteral::getLongValue).sorted().collect(Collectors.toList()));
            // The same function given ALPHA as an argument is refused at validation, and its first
            // error message carries the usage text.
            final FunctionOperand withArgument = new FunctionOperand("currentProjectRoles", List.of("ALPHA"));
            assertTrue(fn.validate(alice, withArgument, clause).getErrorMessages().iterator().next()
                    .startsWith("Incorrect use of the JQL function currentProjectRoles."));
        } finally {
            host.services().session().setLoggedInUser(null);
        }
    }
}
