/*
 * Serves the graph/relations REST call, which runs a trace from seed issues and returns the
 * resulting graph description. A request first passes the XSRF check and the add-on precondition
 * check, and a blank seed argument short-circuits to a reply holding only the card layout.
 * Otherwise the JSON-encoded query parameters and the relations() argument are folded into a
 * RelationsParameters builder, and the relations algorithm runs with a MyTraversalAdapterObserver.
 * That observer records each marked issue's fields and each noted relation. Limit warnings and
 * parse errors gather in one MessageSet that goes into the reply next to the observer's filtered
 * issues and relations.
 */
package vivid.trace.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;

import vivid.lib.Strings;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTW15GraphTraversalTimeLimitElapsed;
import vivid.lib.messages.VTW6IssueCountSoftMaximumTruncation;
import vivid.lib.messages.VTW7InsufficientPermissionsTruncation;
import vivid.lib.rest.Rest;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.customfield.Direction;
import vivid.trace.ifc.IssueFieldCollector;
import vivid.trace.jira.servlets.ValidateXsrfToken;
import vivid.trace.jql.relations.AbstractRelationsJqlFunction;
import vivid.trace.jql.relations.RelationsAlgorithm;
import vivid.trace.jql.relations.RelationsParameters;
import vivid.trace.jql.relations.RelationsResults;

/**
 * REST endpoint accepting HTTP requests to execute traces related to issues.
 */
@SuppressWarnings("checkstyle:FinalClass")
@Path("graph")
@Consumes("application/json")
@Produces({"application/transit+json", "application/json"})
@Tag(name = "graph", description = "Execution of traces, and adjunct functions")
public class GraphResource {
    // Keys are the only direction names the directions JSON array is matched against; each element
    // is looked up here and the result is passed straight to the builder.
    private static final Map<String, Direction> DIRECTIONS_MAP =
        HashMap.of("inward", Direction.INWARD_ISSUE_LINKS,
            "outward", Direction.OUTWARD_ISSUE_LINKS,
            "parents", Direction.PARENTS,
            "subtasks", Direction.SUBTASKS).toJavaMap();
    // Default for the distance query parameter; the isEmpty check below treats it as "no limit" by
    // never calling builder.distance.
    private static final String DISTANCE_UNLIMITED_VALUE = "";
    private final AddOnConfiguration addOnConfiguration;
    private final AddOnPreconditions addOnPreconditions;
    private final Factory f;
    // Injected by JAX-RS for the current request and read both by the XSRF check and by the final
    // response builder.
    @Context
    private HttpServletRequest httpServletRequest; // NOPMD scope
    private final RelationsAlgorithm relationsAlgorithm;
    private final TraceComponents traceComponents;

    /**
     * Constructs an instance.
     *
     * @param addOnConfigurationArg - The helper component for this add-on
     * @param addOnPreconditionsArg - The helper component for this add-on
     * @param factoryArg - The helper component for this add-on
     * @param relationsAlgorithmArg - the helper component
     * @param traceComponentsArg - The helper component for this add-on
     */
    @SuppressWarnings({"checkstyle:BooleanExpressionComplexity"})
    @Inject
    public GraphResource(
        final AddOnConfiguration addOnConfigurationArg,
        final AddOnPreconditions addOnPreconditionsArg,
        final Factory factoryArg,
        final RelationsAlgorithm relationsAlgorithmArg,
        final TraceComponents traceComponentsArg
    ) {
        this.addOnConfiguration = addOnConfigurationArg;
        this.addOnPreconditions = addOnPreconditionsArg;
        // The factory supplies the logged-in user, the i18n resolver option and the message
        // adapters used throughout getRelationGraph.
        this.f = factoryArg;
        this.relationsAlgorithm = relationsAlgorithmArg;
        this.traceComponents = traceComponentsArg;
    }

    /**
     * Executes a trace according to the supplied tracing criteria.
     *
     * @see RelationsResults
     *
     * @param artifactTypes - Enable and follow only certain artifact types during tracing
     * @param directions - Relationship directions to follow during tracing - an empty value indicates all directions
     * @param distance - number of hops away from the seed issues as the outer limit to run the trace -
     *                 an empty value indicates unlimited distance
     * @param includeSeedIssues - if true, include seed issues in the results
     * @param issueLinkTypes - Enable and follow only certain issue link types during tracing
     * @param itemCardLayout - Display item field data in the relation graph according to this layout
     * @param relationsSeedIssuesArg - An argument passed to relations() whose issue results become the seed issues
     *                                 for the trace
     * @return JSON-based response with a status indicating whether invocation of the method was successful
     * @throws IOException In a failure to read a JSON-encoded parameter
     */
    @Path("relations")
    @GET
    @Operation(summary = "Execute a parameterized trace",
        description = "Executes a trace according to the supplied tracing criteria. When no seed issues are supplied, "
            + "an empty result is returned along with the requested issue fields.",
        operationId = "getRelationGraph"
    )
    @ApiResponses(value = {
        @ApiResponse(
            description = "Trace results",
            responseCode = "200",
            content = @Content(
                mediaType = "application/transit+json",
                schema = @Schema(type = "string")
            )
        ),
        @ApiResponse(
            description = "Refusing access to requested resource, perhaps due to insufficient privilege "
                + "(Caller is assumed to know that the resource might exist)",
            responseCode = "403"
        ),
        @ApiResponse(
            description = "Lacking Jira System Administrator privilege",
            responseCode = "403"
        )
        ,
        @ApiResponse(
            description = "Requested resource was not found",
            responseCode = "404")
        })
    @SecurityRequirement(name = "jira-browse-project")
    public Response getRelationGraph(
        @Parameter(description = "Enable and follow only certain artifact types during tracing.")
        @QueryParam("artifactTypes") final String artifactTypes,
        @Parameter(description = "Relationship directions to follow during tracing. An empty value indicates "
            + "all directions.")
        @QueryParam("directions") final String directions,
        @Parameter(description = "Number of hops away from the seed issues as the outer limit to run the trace. "
            + "An empty value indicates unlimited distance.")
        @QueryParam("distance") @DefaultValue(DISTANCE_UNLIMITED_VALUE) final String distance,
        @Parameter(description = "When true, include seed issues in the results.")
        @QueryParam("includeSeedIssues") @DefaultValue("true") final String includeSeedIssues,
        @Parameter(description = "Enable and follow only certain issue link types during tracing.")
        @QueryParam("issueLinkTypes") final String issueLinkTypes,
        @Parameter(description = "Display item field data in the relation graph according to this layout.")
        @QueryParam("itemCardLayout") @DefaultValue(
            "[{:id \":jira.issue-field.system/issue-type\" :x 0 :y 0 :w 1 :h 1}"
                + "{:id \":jira.issue-field.system/key\" :x 1 :y 0 :w 4 :h 1}"
                + "{:id \":jira.issue-field.system/assignee\" :x 5 :y 0 :w 5 :h 1}"
                + "{:id \":jira.issue-field.system/priority\" :x 0 :y 1 :w 1 :h 1}"
                + "{:id \":jira.issue-field.system/summary\" :x 1 :y 1 :w 9 :h 2}]"
        ) final String itemCardLayout,
        @Parameter(description = "An argument passed to relations() whose issue results become "
            + "the seed issues for the trace")
        @QueryParam("relationsSeedIssuesArg") final String relationsSeedIssuesArg
    ) throws IOException {
        // The XSRF check runs before anything else, so a rejected request does no parsing or
        // tracing; a defined Option already holds the error response to send back.
        final Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(
            httpServletRequest,
            f
        );
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Only ERROR-level precondition violations stop the request here, with a 403 built in
        // addOnPreconditionsErrorViolations.
        final Option<Response> vteOption = addOnPreconditionsErrorViolations();
        if (vteOption.isDefined()) {
            return vteOption.get();
        }

        // With no seed argument there is nothing to trace, so the caller gets back only the layout
        // it sent (or the default layout) under the key itemCardLayout.
        if (Strings.isBlank(Strings.unquoted(relationsSeedIssuesArg))) {
            return Rest.responseWithJSONEntity(
                Response.Status.OK,
                Collections.singletonMap("itemCardLayout", itemCardLayout)
            );
        }

        // The same user is handed to builder.build, to the algorithm and to the graph description,
        // so permissions are judged for one searcher throughout.
        final ApplicationUser searcher = f.jiraAuthenticationContext.getLoggedInUser();
        final RelationsParameters.Builder builder = new RelationsParameters.Builder();
        // An absent or empty value leaves the builder untouched, which the parameter documentation
        // describes as following all directions. Otherwise the mode is switched to ADDITIVE before
        // any direction is added; for example ["inward","subtasks"] adds INWARD_ISSUE_LINKS and
        // then SUBTASKS. A malformed JSON value makes Jackson throw IOException, which leaves this
        // method unhandled.
        if (directions != null && !directions.isEmpty()) {
            builder.direction(RelationsParameters.Mode.ADDITIVE);
            final Collection<String> directionStrings = Jackson.readValue(directions, new Jackson.TypeReference<>() { });
            for (final String d: directionStrings) {
                builder.direction(DIRECTIONS_MAP.get(d));
            }
        }
        if (distance != null && !distance.isEmpty()) {
            builder.distance(distance);
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
        // "yes" or "1" excludes the seed issues.
        final boolean includeSeedIssuesPrimitive = Boolean.parseBoolean(includeSeedIssues);
        builder.inclusive(includeSeedIssuesPrimitive);

        // Same pattern as directions: ADDITIVE is set first, then each artifact type ID from the
        // JSON array is added as given.
        if (!Strings.isBlank(artifactTypes)) {
            final Collection<String> enabledArtifactTypes =
                Jackson.readValue(artifactTypes, new Jackson.TypeReference<>() { });
            builder.artifactType(RelationsParameters.Mode.ADDITIVE);
            for (final String id: enabledArtifactTypes) {
                builder.artifactType(id);
            }
        }

        // Issue link type IDs follow the same ADDITIVE-then-add pattern as artifact types.
        if (!Strings.isBlank(issueLinkTypes)) {
            final Collection<String> enabledIssueLinkTypes =
                Jackson.readValue(issueLinkTypes, new Jackson.TypeReference<>() { });
            builder.issueLinkType(RelationsParameters.Mode.ADDITIVE);
            for (final String id: enabledIssueLinkTypes) {
                builder.issueLinkType(id);
            }
        }

        // One MessageSet gathers parse errors, build errors and the truncation warnings below, and
        // is finally embedded in the graph description the client receives.
        final MessageSet messageSet = new MessageSet();
        // The seed argument is unquoted and then Java-unescaped before parsing, so an escaped
        // quote such as \" reaches the parser as a plain quote; parseArg fills the builder's seed
        // criteria and reports problems into messageSet.
        AbstractRelationsJqlFunction.parseArg(
            StringEscapeUtils.unescapeJava(Strings.unquoted(relationsSeedIssuesArg)),
            builder, Option.of(messageSet),
            "relations",
            f.i18nResolverAdapterOption
        );

        // build must come after every builder call above, including those made by parseArg, since
        // it produces the final parameters from the builder's accumulated state.
        final RelationsParameters relationsParameters = builder.build(
            Option.of(messageSet),
            searcher,
            f,
            "relations"
        );

        // The observer is created even when errors are present, so the graph description below
        // always has collections to read, which stay empty if the trace is skipped. When seed
        // issues are excluded, they are passed as an ignore list; with includeSeedIssues true,
        // Option.none ignores nothing.
        final MyTraversalAdapterObserver myTraversalAdapterObserver = new MyTraversalAdapterObserver(
            itemCardLayout,
            includeSeedIssuesPrimitive
                ? Option.none()
                : Option.of(relationsParameters.getSeedIssues()), f
        );
        // The trace runs only when parsing and building produced no ERROR message; otherwise the
        // reply carries those errors with an empty graph.
        if (!messageSet.hasMessagesOfTypes(MessageType.ERROR)) {
            // Both limits are read once so that the value passed to the algorithm is the same one
            // quoted in the warning message.
            final int issueCountSoftMaximum = addOnConfiguration.getIssueCountSoftMaximum();
            final int graphTraversalTimeLimit = addOnConfiguration.getGraphTraversalTimeLimit();
            final RelationsResults results = relationsAlgorithm.execute(
                relationsParameters,
                searcher,
                f.i18nResolverAdapterOption,
                false,
                Option.of(myTraversalAdapterObserver),
                Option.of(issueCountSoftMaximum),
                Option.of(graphTraversalTimeLimit)
            );
            // Each flag on the results adds a separate warning, so one reply can report a
            // soft-maximum truncation, a permission truncation and a time-limit stop together.
            if (results.isIssueCountSoftMaximumTruncation()) {
                messageSet.add(
                    VTW6IssueCountSoftMaximumTruncation.message(
                        f.i18nResolverAdapterOption,
                        issueCountSoftMaximum
                    )
                );
            }
            if (results.isInsufficientPermissions()) {
                messageSet.add(VTW7InsufficientPermissionsTruncation.message(f.i18nResolverAdapterOption));
            }
            if (results.isGraphTraversalTimeLimitElapsed()) {
                messageSet.add(
                    VTW15GraphTraversalTimeLimitElapsed.message(
                        f.i18nResolverAdapterOption,
                        graphTraversalTimeLimit
                    )
                );
            }
        }

        // The description is built from the observer's state after the traversal;
        // getFilteredRelations must be called only once the algorithm has finished marking issues,
        // since it keeps only relations whose two endpoints were marked.
        final io.vavr.collection.Map<String, Object> graphDescription = traceComponents
            .issueRelationGraphDescription(
                itemCardLayout,
                messageSet,
            myTraversalAdapterObserver.getFilteredRelations(),
            myTraversalAdapterObserver.getIssues(),
            myTraversalAdapterObserver.getIssueFieldCollector(),
            searcher
        );
        // The OK response is built with the request object here, whereas the early returns above
        // use vivid.lib.rest.Rest without it.
        return vivid.lib.atlassian.Rest.responseWithEntity(
            httpServletRequest,
            Response.Status.OK,
            graphDescription.toJavaMap()
        );
    }

    // Asks the preconditions component only for ERROR-type violations, rendered through a new HTML
    // message adapter; any such violation yields a 403 carrying them, and none yields an empty
    // Option.
    private Option<Response> addOnPreconditionsErrorViolations() {
        final MessageSet errorMessages = addOnPreconditions.getViolationsOfTypes(
            f.newHtmlMessageReportingAdapter(), MessageType.ERROR
        );
        if (!errorMessages.isEmpty()) {
            return Option.of(
                Rest.responseWithMessage(Response.Status.FORBIDDEN, errorMessages)
            );
        }
        return Option.none();
    }

    @SuppressWarnings({"checkstyle:HiddenField", "PMD.FieldDeclarationsShouldBeAtStartOfClass"})
    private static class Relation {
        final Long outwardIssueId;
        final String relationName;
        final Long inwardIssueId;

        private Relation(
            final Long outwardIssueIdArg,
            final String relationNameArg,
            final Long inwardIssueIdArg
        ) {
            this.outwardIssueId = outwardIssueIdArg;
            this.relationName = relationNameArg;
            this.inwardIssueId = inwardIssueIdArg;
        }

        @SuppressWarnings("checkstyle:MagicNumber")
        @Override
        public int hashCode() {
            // relationName is left out of the hash, which stays consistent with equals:
            // (10,"blocks",20) and (10,"relates",20) share a hash but remain two distinct entries.
            return 31 * outwardIssueId.hashCode() + inwardIssueId.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Relation that = (Relation) o;
            // compareTo returning zero means the two names hold identical characters, so this is
            // plain string equality on the label.
            return outwardIssueId.equals(that.outwardIssueId)
                && inwardIssueId.equals(that.inwardIssueId)
                && relationName.compareTo(that.relationName) == 0;
        }
    }

    @SuppressWarnings({"PMD.LooseCoupling", "checkstyle:HiddenField"})
    private static class MyTraversalAdapterObserver implements RelationsAlgorithm.TraversalAdapterObserver {
        // Maps issue key to the field attributes gathered for that issue by the
        // IssueFieldCollector.
        final Map<String, Map<String, Object>> issues = new java.util.HashMap<>();
        // Holds only marked, non-ignored issues, and serves both to turn IDs into keys and to test
        // membership when relations are filtered.
        final Map<Long, String> issueIdToKey = new java.util.HashMap<>();
        final Set<Relation> relations;
        final IssueFieldCollector issueFieldCollector;
        final Set<Long> ignoreIssueIds = new HashSet<>();

        MyTraversalAdapterObserver(
            final String itemCardLayout,
            final Option<Iterable<Issue>> ignoreIssuesOption,
            final Factory fArg
        ) {
            // With Option.none the ignore set stays empty and every marked issue is recorded.
            if (ignoreIssuesOption.isDefined()) {
                for (final Issue issue: ignoreIssuesOption.get()) {
                    ignoreIssueIds.add(issue.getId());
                }
            }
            relations = new HashSet<>();
            issueFieldCollector = new IssueFieldCollector(itemCardLayout, fArg);
        }

        @Override
        public void markedVertex(final Issue issue) {
            // An ignored issue is kept out of issueIdToKey as well as issues, so any relation
            // touching it is later dropped by getFilteredRelations.
            if (ignoreIssueIds.contains(issue.getId())) {
                return;
            }
            issueIdToKey.put(issue.getId(), issue.getKey());
            final Map<String, Object> attributes = issueFieldCollector.collectAttributesForIssue(issue);
            issues.put(issue.getKey(), attributes);
        }

        @Override
        public void notedRelation(final Issue outwardIssue, final String relationName, final Issue inwardIssue) {
            // Relations are recorded whatever the marking state of their endpoints; the endpoint
            // check is deferred to getFilteredRelations, so it does not matter whether an edge is
            // reported before or after its issues are marked.
            relations.add(new Relation(
                outwardIssue.getId(),
                relationName,
                inwardIssue.getId()
            ));
        }

        @SuppressWarnings("unchecked")
        Collection<List<String>> getFilteredRelations() {
            final Collection<List<String>> filteredRelations = new ArrayList<>();
            for (final Relation relation: relations) {
                final boolean outwardIsMarked = issueIdToKey.containsKey(relation.outwardIssueId);
                final boolean inwardIsMarked = issueIdToKey.containsKey(relation.inwardIssueId);
                if (outwardIsMarked && inwardIsMarked) {
                    filteredRelations.add(Arrays.asList(
                        issueIdToKey.get(relation.outwardIssueId),
                        relation.relationName,
                        issueIdToKey.get(relation.inwardIssueId)
                    ));
                }
            }
            return filteredRelations;
        }

        IssueFieldCollector getIssueFieldCollector() {
            return issueFieldCollector;
        }

        // Returns the observer's own map rather than a copy, so changes made by the caller would
        // show in the observer.
        Map<String, Map<String, Object>> getIssues() {
            return issues;
        }
    }
}
