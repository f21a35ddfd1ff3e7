/*
 * Base for JQL functions that return the ids of issues related to a set of seed issues. Both
 * validate and getValues go through search. Search parses each argument, either as a "jql ="
 * sub-query or through the ANTLR parameter grammar, into one RelationsParameters builder. The
 * subclass then fixes its own direction or inclusive setting, and the parameters are built and
 * checked. With seed issues, search hands off to RelationsAlgorithm; without them, it scans every
 * issue whose directions field is non-zero and filters by artifact type, direction, link type and
 * browse permission. validate collects every message into a MessageSet, getValues collects none,
 * and sanitiseOperand rewrites arguments the searcher may not see.
 */
package vivid.trace.jql;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.search.SearchService.ParseResult;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.slf4j.Logger;

import vivid.compatibility.jira.JiraAPI;
import vivid.lib.I18n.ResolverAdapter;
import vivid.lib.jira.Jira;
import vivid.lib.jira.Jira.Reason;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE14JqlFunctionEmptyParameter;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE2JqlFunctionUnacceptedFunctionParameter;
import vivid.lib.messages.VTW4JqlFunctionNoSeedIssues;
import vivid.lib.messages.VTW6IssueCountSoftMaximumTruncation;
import vivid.lib.messages.VTW7InsufficientPermissionsTruncation;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;
import vivid.trace.customfield.DirectionsCFType;
import vivid.trace.jql.grammar.RelationsParameterLexer;
import vivid.trace.jql.grammar.RelationsParameterParser;
import vivid.trace.license.AddOnLicensing;

import static com.atlassian.jira.jql.builder.JqlQueryBuilder.newClauseBuilder;
import static com.atlassian.jira.permission.ProjectPermissions.BROWSE_PROJECTS;
import static java.util.regex.Pattern.CASE_INSENSITIVE;
import static java.util.regex.Pattern.UNICODE_CASE;
import static java.util.stream.Collectors.joining;
import static org.slf4j.LoggerFactory.getLogger;
import static vivid.lib.Strings.unquoted;
import static vivid.lib.jira.Jira.Reason.InsufficientPermissions;
import static vivid.lib.messages.MessageType.ERROR;
import static vivid.lib.messages.MessageType.WARNING;
import static vivid.trace.customfield.Direction.INWARD_ISSUE_LINKS;
import static vivid.trace.customfield.Direction.OUTWARD_ISSUE_LINKS;

/**
 * Holds no per-call state of its own: each call builds its own parameters and results, so one
 * instance serves validate, getValues and sanitiseOperand.
 */
public abstract class AbstractRelationsFunction
        extends AbstractJqlFunction
        implements ClauseSanitisingJqlFunction {

    private static final Logger log = getLogger(AbstractRelationsFunction.class);

    /**
     * Bitmask in the same encoding as the stored directions field value; search ANDs a stored
     * value with it to tell whether the issue records any issue-link direction.
     */
    private static final int ISSUE_LINK_DIRECTIONS =
            Direction.encode(EnumSet.of(INWARD_ISSUE_LINKS, OUTWARD_ISSUE_LINKS));

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;

    /**
     * Shared source of Jira services and the i18n resolver option, used here and by subclasses.
     */
    protected final Factory f;

    private final ProjectConfigurations projectConfigurations;

    private final RelationsAlgorithm relationsAlgorithm;

    AbstractRelationsFunction(
            AddOnLicensing addOnLicensing,
            AddOnPreconditions addOnPreconditions,
            Factory factory,
            ProjectConfigurations projectConfigurations,
            RelationsAlgorithm relationsAlgorithm) {
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        f = factory;
        this.projectConfigurations = projectConfigurations;
        this.relationsAlgorithm = relationsAlgorithm;
    }

    /**
     * Does nothing when no message set is given, as on the getValues path. Otherwise it appends
     * the precondition ERROR and WARNING violations, reported through an adapter that knows the
     * function name and the parsed parameters.
     */
    private void addViolationsMessageSet(
            Option<MessageSet> messageSetOption,
            Option<RelationsParameters> relationsParametersOption) {
        if (messageSetOption.isDefined()) {
            MessageSet messages = addOnPreconditions.getViolationsOfTypes(
                    new JqlMessageReportingAdapter(
                            addOnLicensing,
                            f,
                            getFunctionName(),
                            relationsParametersOption),
                    ERROR, WARNING);
            messageSetOption.get().addAll(messages);
        }
    }

    /**
     * Used only when no seed issues are given. On SearchException it records an internal-error
     * message (when a set is present), logs at debug level and returns none, which search turns
     * into empty results.
     */
    private static Option<List<Issue>> allIssuesThatHaveDirections(
            CustomField directionsField,
            SearchService searchService,
            ApplicationUser searcher,
            Option<MessageSet> messageSetOption,
            Option<ResolverAdapter> i18nResolverAdapterOption) {
        // Equivalent to the clause cf[id] != 0, so only issues with a non-zero encoded directions
        // value come back.
        Query query = newClauseBuilder()
                .customField(directionsField.getIdAsLong())
                .notEq(0L)
                .buildQuery();
        try {
            List<Issue> issues = JiraAPI.searchIssueResults(searchService, searcher, query);
            return Option.of(issues);
        } catch (SearchException e) {
            Message message = VTE19InternalError.message(
                    i18nResolverAdapterOption,
                    "Encountered an exception while querying for a list of issues that have relations: " +
                            e.getMessage());
            MessageSet.addMessageTo(messageSetOption, message);
            log.debug(message.getMessage());
            return Option.none();
        }
    }

    //region Specialisations

    protected abstract void applySpecialisation(
            RelationsParameters.Builder builder,
            Option<MessageSet> messageSetOption);

    /**
     * Fixes the builder to the subclass's own directions. A direction argument supplied by the
     * user conflicts with them, so it gets an unaccepted-parameter error quoting the fixed value.
     * For example, two directions format as "(direction in (a, b))" and one as "(direction = a)".
     * An empty set means the subclass passed nothing, which is reported as an internal error and
     * leaves the builder untouched.
     */
    void applyDirectionSpecialisation(
            RelationsParameters.Builder builder,
            Option<MessageSet> messageSetOption,
            EnumSet<Direction> absoluteDirections) {
        if (builder.hasAnyDirection()) {
            String paramExpr = "(direction" +
                    (absoluteDirections.size() <= 1
                            ? " = " + absoluteDirections.iterator().next()
                            : " in (" +
                            absoluteDirections
                                    .stream()
                                    .map(Direction::toString)
                                    .collect(joining(", ")) +
                            ")") +
                    ")";
            MessageSet.addMessageTo(
                    messageSetOption,
                    VTE2JqlFunctionUnacceptedFunctionParameter.message(
                            f.i18nResolverAdapterOption,
                            getFunctionName(),
                            "direction",
                            paramExpr));
        } else if (absoluteDirections.isEmpty()) {
            MessageSet.addMessageTo(
                    messageSetOption,
                    VTE19InternalError.message(
                            f.i18nResolverAdapterOption,
                            "Attempt to apply empty direction specialisation in JQL function " +
                                    getFunctionName()));
        } else { // valid
            // The mode is set before the directions are added, so every fixed direction enters
            // under ADDITIVE mode.
            builder.direction(RelationsParameters.Mode.ADDITIVE);
            for (Direction direction : absoluteDirections)
                builder.direction(direction);
        }
    }

    /**
     * Same conflict rule for the inclusive flag. A user-supplied inclusive argument yields an
     * unaccepted-parameter error such as "(inclusive = false)"; otherwise the function's fixed
     * value is applied.
     */
    void applyInclusiveSpecialisation(
            RelationsParameters.Builder builder,
            Option<MessageSet> messageSetOption,
            boolean inclusiveValue) {
        if (builder.hasAnyInclusive()) {
            MessageSet.addMessageTo(
                    messageSetOption,
                    VTE2JqlFunctionUnacceptedFunctionParameter.message(
                            f.i18nResolverAdapterOption,
                            getFunctionName(),
                            "inclusive",
                            "(inclusive = " + inclusiveValue + ")"));
        } else { // valid
            builder.inclusive(inclusiveValue);
        }
    }

    //endregion

    //region Warning Messages

    private void compileWarningMessages(Option<MessageSet> messageSetOption, RelationsResults results) {
        // Turns flags set during the search into warnings. Only validate calls this, so getValues
        // returns truncated results without any notice.
        if (results.isInsufficientPermissions()) {
            MessageSet.addMessageTo(
                    messageSetOption,
                    VTW7InsufficientPermissionsTruncation.message(f.i18nResolverAdapterOption));
        }
        // get() assumes the results carry the soft maximum whenever this truncation flag is set.
        if (results.isIssueCountSoftMaximumTruncation()) {
            MessageSet.addMessageTo(
                    messageSetOption,
                    VTW6IssueCountSoftMaximumTruncation.message(
                            f.i18nResolverAdapterOption,
                            results.getIssueCountSoftMaximumOption().get()));
        }
    }

    //endregion


    //region Getting Values

    @Nonnull
    public JiraDataType getDataType() {
        // Declaring the ISSUE type makes Jira treat the returned literals as issue ids.
        return JiraDataTypes.ISSUE;
    }

    @Nonnull
    @Override
    public List<QueryLiteral> getValues(
            @Nonnull QueryCreationContext queryCreationContext,
            @Nonnull FunctionOperand operand,
            @Nonnull TerminalClause terminalClause) {
        // No message set is passed, so search's early exits on ERROR messages, which need a set,
        // never fire here. Search then continues with whatever the builder parsed; the errors
        // themselves are reported by validate.
        RelationsResults results = search(
                /*no messageSetOption*/Option.none(),
                queryCreationContext.getApplicationUser(),
                operand);
        // Each issue id becomes a QueryLiteral bound to this operand; a null collection yields an
        // empty list.
        return transformIssueIdsIntoQueryLiterals(operand, results.getIssues());
    }

    //endregion

    //region Identifying Related Issues and Vertices

    private static boolean isAnActiveArtifactType(
            Issue issue,
            RelationsParameters params,
            MemoizedArtifactTypes memoizedArtifactTypes) {
        // A full complement of artifact types means no restriction, which skips the per-project
        // lookup. Otherwise the issue's type id must appear in its project's effective types: type
        // id "10001" passes only if that project's collection contains "10001".
        if (params.isArtifactTypesFullComplement())
            return true;
        else {
            Collection<String> effectiveArtifactTypes = memoizedArtifactTypes.get(issue.getProjectObject());
            return effectiveArtifactTypes.contains(issue.getIssueTypeId());
        }
    }

    private static boolean hasAnyOfTheEffectiveIssueLinkTypes(
            Issue issue,
            Collection<Long> effectiveIssueLinkTypesOverride,
            RelationsParameters params,
            IssueLinkManager issueLinkManager) {
        // && binds tighter than ||, so this reads as (inward allowed and a traversable inward
        // link) or (outward allowed and a traversable outward link). Outward links are fetched
        // only when the inward half is false.
        return params.getEffectiveDirections().contains(INWARD_ISSUE_LINKS) &&
                Jira.isAnyIssueLinkTypeTraversable(
                        effectiveIssueLinkTypesOverride,
                        issueLinkManager.getInwardLinks(issue.getId())) ||
                params.getEffectiveDirections().contains(OUTWARD_ISSUE_LINKS) &&
                        Jira.isAnyIssueLinkTypeTraversable(
                                effectiveIssueLinkTypesOverride,
                                issueLinkManager.getOutwardLinks(issue.getId()));
    }

    //endregion


    //region Parsing

    private static final Pattern JQL_PARAMETER_PATTERN
            = Pattern.compile("^jql\\s*=(.*)", CASE_INSENSITIVE | UNICODE_CASE);
    /**
     * Group 1 is everything after the first '='. For example, "JQL = project = A" yields " project
     * = A".
     */
    private static final int JQL_PARAMETER_PATTERN_VALUE_GROUP = 1;

    public static void parseArg(
            String arg,
            RelationsParameters.Builder builder,
            Option<MessageSet> messageSetOption,
            String functionName,
            Option<ResolverAdapter> i18nResolverAdapterOption) {
        // The pattern is case-insensitive and runs on the trimmed argument, so "jql=x" and "JQL  =
        // x" both take this branch; every other argument goes to the grammar.
        Matcher m = JQL_PARAMETER_PATTERN.matcher(arg.trim());
        if (m.matches()) { // a lonely 'JQL=' syntax will match and return the jqlQuery as ''
            // The captured text is trimmed, passed through unquoted and trimmed again, so " jql =
            // x " gives "x".
            String value = unquoted(m.group(JQL_PARAMETER_PATTERN_VALUE_GROUP).trim()).trim();
            // The empty-parameter error needs the resolver for its usage text. When no resolver is
            // given, as in sanitiseOperand, an empty value is accepted silently, and the empty
            // string is still added to the builder.
            if (value.isEmpty() && i18nResolverAdapterOption.isDefined()) {
                MessageSet.addMessageTo(
                        messageSetOption,
                        VTE14JqlFunctionEmptyParameter.message(
                                i18nResolverAdapterOption,
                                functionName,
                                "jql",
                                i18nResolverAdapterOption.get().getText(
                                        "vivid.trace.jql-function-parameter.jql.usage")));
            }
            builder.jql(value);
        } else {
            // The listener writes each recognised sub-parameter into the builder and reports
            // problems into the message set while the walker visits the tree.
            RelationsParameterParser parser = newParser(arg);
            parser.removeErrorListeners(); // errors are reported by the listener instead
            RelationsParametersBuilderListener listener = new RelationsParametersBuilderListener(
                    builder,
                    messageSetOption,
                    functionName,
                    i18nResolverAdapterOption,
                    parser);
            ParseTree tree = parser.parameter();
            ParseTreeWalker walker = new ParseTreeWalker();
            walker.walk(listener, tree);
        }
    }

    /**
     * Builds a new lexer, token stream and parser for each argument, from the trimmed text.
     */
    private static RelationsParameterParser newParser(String arg) {
        ANTLRInputStream input = new CaseInsensitiveANTLRInputStream(arg.trim());
        RelationsParameterLexer lexer = new RelationsParameterLexer(input);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        return new RelationsParameterParser(tokens);
    }

    private static void parseArgs(
            List<String> args,
            RelationsParameters.Builder builder,
            Option<MessageSet> messageSetOption,
            String functionName,
            Option<ResolverAdapter> i18nResolverAdapterOption) {
        // Arguments are parsed in order into one shared builder, so each argument adds to the
        // state left by the earlier ones.
        for (String arg : args)
            parseArg(arg, builder, messageSetOption, functionName, i18nResolverAdapterOption);
    }

    //endregion

    /**
     * Implements {@link ClauseSanitisingJqlFunction#sanitiseOperand(ApplicationUser, FunctionOperand)}.
     */
    @Nonnull
    @Override
    public FunctionOperand sanitiseOperand(ApplicationUser searcher, @Nonnull FunctionOperand functionOperand) {
        // Each argument is parsed alone into a throwaway builder, with no messages, only to
        // classify it. An issue literal the searcher cannot browse is replaced by its numeric id.
        // A jql argument whose query Jira's sanitiser changes is replaced by the sanitised JQL.
        // Every other argument is copied unchanged.
        List<String> args = functionOperand.getArgs();
        boolean sanitised = false;
        List<String> sanitisedArgs = new ArrayList<>(args.size());
        for (String arg : args) {
            boolean handled = false;
            RelationsParameters.Builder builder = new RelationsParameters.Builder();
            parseArg(arg, builder, /*no messageSetOption*/Option.none(), getFunctionName(), /*no i18nResolverAdapterOption*/Option.none());
            if (builder.hasAnyIssueLiterals()) {
                Issue issue = Jira.issueForArg(arg, searcher, true, f.jqlIssueSupport);
                // An argument that resolves to no issue, or to one the searcher may browse, falls
                // through and is kept as written.
                if (issue != null) {
                    if (!f.permissionManager.hasPermission(
                            BROWSE_PROJECTS,
                            issue,
                            searcher)) {
                        sanitisedArgs.add(issue.getId().toString());
                        sanitised = true;
                        handled = true;
                    }
                }
            } else if (builder.hasAnyJqlQueries()) {
                // TODO: handle multiple jql sub-parameters properly
                String jqlQuery = builder.jqlQueries.get(0);
                // Parsed as the searcher. An invalid query is left unchanged and is not rewritten.
                ParseResult parseResult = f.searchService.parseQuery(searcher, jqlQuery);
                if (parseResult.isValid()) {
                    Query query = parseResult.getQuery();
                    Query sanitisedQuery = f.searchService.sanitiseSearchQuery(searcher, query);
                    // The argument is rewritten only when sanitising actually altered the query.
                    if (!query.equals(sanitisedQuery)) {
                        sanitisedArgs.add("jql = " + f.searchService.getJqlString(sanitisedQuery));
                        sanitised = true;
                        handled = true;
                    }
                }
            }
            if (!handled)
                sanitisedArgs.add(arg);
        }
        // The original operand object is returned when no argument changed.
        return sanitised
                ? new FunctionOperand(functionOperand.getName(), sanitisedArgs)
                : functionOperand;
    }

    //region Algorithm Proper

    /**
     * Runs the relations algorithm from the seed issues if any are specified; otherwise filters all issues that
     * have directions by the parsed parameters and the searcher's permissions.
     */
    private RelationsResults search(
            Option<MessageSet> messageSetOption,
            ApplicationUser searcher,
            FunctionOperand operand) {
        RelationsParameters.Builder builder = new RelationsParameters.Builder();
        // note: this parsing step also gathers parsing messages; if there are any errors, return immediately (to avoid
        //       the risk of exceptions) -- more verbose but more readable
        parseArgs(operand.getArgs(), builder, messageSetOption, getFunctionName(), f.i18nResolverAdapterOption);
        if (messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes(ERROR))
            return RelationsResults.EMPTY_RESULTS;
        //
        applySpecialisation(builder, messageSetOption);
        // Building can add errors of its own, and precondition violations follow. The second ERROR
        // check below therefore covers the parser listener, the build step and the preconditions.
        RelationsParameters parsedParameters = builder.build(
                messageSetOption,
                searcher,
                f,
                getFunctionName());
        addViolationsMessageSet(
                messageSetOption,
                Option.of(parsedParameters));

        // Exit Early on errors
        // --------------------
        // - in parser listener, or above when building
        if (messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes(ERROR))
            return RelationsResults.EMPTY_RESULTS;

        // When seed issues were specified but none resolved, the result is a no-seed warning and
        // empty results rather than a search.
        if (parsedParameters.isSeedIssuesSpecified()) {
            if (!parsedParameters.getSeedIssues().iterator().hasNext()) {
                MessageSet.addMessageTo(
                        messageSetOption,
                        VTW4JqlFunctionNoSeedIssues.message(
                                f.i18nResolverAdapterOption,
                                getFunctionName()));
                return RelationsResults.EMPTY_RESULTS;
            }
            // The algorithm's results, including any truncation flags, are returned directly.
            return relationsAlgorithm.execute(
                    parsedParameters,
                    searcher,
                    f.i18nResolverAdapterOption,
                    false,
                    Option.none(),
                    Option.none(),
                    Option.none());
        } else {
            // No seeds, so every issue with directions is a candidate and must pass the filters
            // below.
            RelationsResults.Builder results = new RelationsResults.Builder();
            CustomField field = DirectionsCFType.getCustomField(f.customFieldManager);
            Option<List<Issue>> searchResultIssues =
                    allIssuesThatHaveDirections(
                            field,
                            f.searchService,
                            searcher,
                            messageSetOption,
                            f.i18nResolverAdapterOption);
            if (searchResultIssues.isEmpty())
                return RelationsResults.EMPTY_RESULTS;

            // A LinkedHashSet keeps the search order and drops duplicate ids.
            LinkedHashSet<Long> issues = new LinkedHashSet<>();

            // The effective directions are encoded into the stored field's bitmask form, so a
            // single AND tests for overlap.
            int availableDirections = Direction.encode(parsedParameters.getEffectiveDirections());
            // Both memoizers cache per-project lookups across the loop below.
            MemoizedArtifactTypes memoizedArtifactTypes =
                    new MemoizedArtifactTypes(parsedParameters, projectConfigurations);
            MemoizedIssueLinkTypes memoizedIssueLinkTypes =
                    new MemoizedIssueLinkTypes(parsedParameters, projectConfigurations);
            for (Issue issue : searchResultIssues.get()) {
                // The field value is read as a Double and truncated to an int bitmask.
                int directionsValue = ((Double) issue.getCustomFieldValue(field)).intValue();
                // Example: if an issue stores 5 (bits 1 and 4) and the effective directions encode
                // to 4, then 5 & 4 = 4, so the issue passes. If they encode to 2, then 5 & 2 = 0,
                // and the issue passes only under a full complement of directions.
                if (isAnActiveArtifactType(issue, parsedParameters, memoizedArtifactTypes) &&
                        (parsedParameters.isDirectionsFullComplement() ||
                         (directionsValue & availableDirections) != 0)) {
                    boolean issueHasIssueLinkDirections = (directionsValue & ISSUE_LINK_DIRECTIONS) != 0;
                    // The link-type filter applies only to issues that record an issue-link
                    // direction; others pass it. A full complement of link types also skips the
                    // link lookup.
                    if (!issueHasIssueLinkDirections ||
                        parsedParameters.isIssueLinkTypesFullComplement() ||
                        hasAnyOfTheEffectiveIssueLinkTypes(
                                issue,
                                memoizedIssueLinkTypes.get(issue.getProjectObject()),
                                parsedParameters,
                                f.issueLinkManager)) {
                        // verify permissions
                        Either<Reason, Issue> x =
                                Jira.getIssueSecure(
                                        issue,
                                        searcher,
                                        false,
                                        f.permissionManager);
                        // Issues refused for insufficient permissions are dropped and flagged for
                        // the truncation warning; refusals for any other reason drop the issue
                        // silently.
                        if (x.isLeft()) {
                            if (x.getLeft() == InsufficientPermissions)
                                results.noteInsufficientPermissions();
                        } else {
                            issues.add(issue.getId());
                        }
                    }
                }
            }
            // The issue ids come back in the scan order kept by the set.
            return results.issues(issues).build();
        }
    }

    //endregion

    private static List<QueryLiteral> transformIssueIdsIntoQueryLiterals(
            FunctionOperand operand,
            Collection<Long> issues) {
        List<QueryLiteral> queryLiterals = new ArrayList<>();
        if (issues != null)
            for (Long issue : issues)
                queryLiterals.add(new QueryLiteral(operand, issue));
        return queryLiterals;
    }

    @Nonnull
    @Override
    public com.atlassian.jira.util.MessageSet validate(
            ApplicationUser searcher,
            @Nonnull FunctionOperand functionOperand,
            @Nonnull TerminalClause terminalClause) {
        // When precondition errors exist, only those are reported and search is skipped. Otherwise
        // search collects parse, build, precondition and no-seed messages, and truncation warnings
        // are added after it. The result is converted to Jira's MessageSet type.
        MessageSet messageSet = new MessageSet();
        Option<MessageSet> messageSetOption = Option.of(messageSet);
        if (addOnPreconditions.hasViolationsOfTypes(ERROR)) {
            messageSet.addAll(
                    addOnPreconditions.getViolationsOfTypes(new JqlMessageReportingAdapter(
                            addOnLicensing,
                            f,
                            getFunctionName(),
                            /*no RelationsParameters*/Option.none()
                    ), ERROR));
        } else {
            RelationsResults results = search(
                    messageSetOption,
                    searcher,
                    functionOperand);
            compileWarningMessages(messageSetOption, results);
        }
        return Jira.toJiraMessageSet(messageSetOption.get());
    }
}
