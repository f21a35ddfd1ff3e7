package vivid.trace.jql.relations;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.permission.ProjectPermissions;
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
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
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
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.CaseInsensitiveANTLRInputStream;
import vivid.trace.jql.JqlMessageReportingAdapter;
import vivid.trace.jql.grammar.RelationsParameterLexer;
import vivid.trace.jql.grammar.RelationsParameterParser;
import vivid.trace.license.AddOnLicensing;

/**
 * Base class for the relations JQL functions and their specialisations.
 */
public abstract class AbstractRelationsJqlFunction extends AbstractJqlFunction implements ClauseSanitisingJqlFunction {
	//=================================================================================================================
	private static final Logger log = LoggerFactory.getLogger(AbstractRelationsJqlFunction.class);
	//=================================================================================================================
	private static final int ISSUE_LINK_DIRECTIONS =
			Direction.encode(EnumSet.of(Direction.INWARD_ISSUE_LINKS, Direction.OUTWARD_ISSUE_LINKS));
	//=================================================================================================================
	private static final Pattern JQL_PARAMETER_PATTERN = Pattern.compile("^jql\\s*=(.*)", (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
	//=================================================================================================================
	private static final int JQL_PARAMETER_PATTERN_VALUE_GROUP = 1;
	//=================================================================================================================
	private final AddOnLicensing addOnLicensing;
	private final AddOnPreconditions addOnPreconditions;
	protected final Factory f;
	private final ProjectConfigurations projectConfigurations;
	private final RelationsAlgorithm relationsAlgorithm;
	//=================================================================================================================

	//=================================================================================================================
	AbstractRelationsJqlFunction(AddOnLicensing addOnLicensing, AddOnPreconditions addOnPreconditions,
	                             Factory factory, ProjectConfigurations projectConfigurations,
	                             RelationsAlgorithm relationsAlgorithm) {
		super();
		this.addOnLicensing = addOnLicensing;
		this.addOnPreconditions = addOnPreconditions;
		this.f = factory;
		this.projectConfigurations = projectConfigurations;
		this.relationsAlgorithm = relationsAlgorithm;
	}
	//=================================================================================================================

	//=================================================================================================================
	private void addViolationsMessageSet(final Option<MessageSet> messageSetOption, final Option<RelationsParameters> relationsParametersOption) {
		// Without a message set the precondition violations are neither gathered nor reported.
		if (messageSetOption.isDefined()) {
			final MessageSet messages = addOnPreconditions
					.getViolationsOfTypes(
							new JqlMessageReportingAdapter(addOnLicensing, f, getFunctionName(), relationsParametersOption),
							MessageType.ERROR, MessageType.WARNING);
			messageSetOption.get().addAll(messages);
		}
	}

	//=================================================================================================================

	//=================================================================================================================
	/**
	 * Scans the database for all issues that have relations (according to the directions custom field.)
	 *
	 * @param directionsField            custom field record
	 * @param searchService              reference to the {@link SearchService} for running the JQL query
	 * @param searcher                   user performing the search
	 * @param messageSetOption           optional container for {@link Message} objects
	 * @param i18nResolverAdapterOption  optional {@link I18n.ResolverAdapter} for localising message text
	 * @return {@code Option} with a list of issues that have relations, or {@code None} with a
	 * VTE19 message added to {@code messageSetOption}
	 */
	private static Option<List<Issue>> allIssuesThatHaveDirections(final CustomField directionsField, final SearchService searchService,
	                                                               final ApplicationUser searcher, final Option<MessageSet> messageSetOption,
	                                                               final Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
		// Issues whose encoded directions are 0 have no relations at all, so the scan excludes
		// them at query time instead of filtering them in the loop below.
		final Query query = JqlQueryBuilder.newClauseBuilder().customField(directionsField.getIdAsLong()).notEq(0L).buildQuery();
		try {
			return Option.of(Jira.searchIssueResults(searchService, searcher, query));
		} catch (SearchException e) {
			// A search failure becomes a VTE19 message plus None. The caller then returns empty
			// results.
			final Message message = VTE19InternalError.message(i18nResolverAdapterOption
					, "Encountered an exception while querying for a list of issues that have relations: " + e.getMessage());
			MessageSet.addMessageTo(messageSetOption, message);
			log.debug(message.getMessage());
		}
		return Option.none();
	}
	//=================================================================================================================

	//=================================================================================================================
	/**
	 * Method for applying the {@code "specialisation"} parameters associated with the relations JQL functions.  A
	 * specialisation may disallow some parameters.
	 *
	 * @param builder  builder of the {@code RelationsParameters} instance that will include the specialisation
	 * @param messageSetOption  for any messages associated with bad forms of the specialisation
	 */
	protected abstract void applySpecialisation(RelationsParameters.Builder builder, Option<MessageSet> messageSetOption);
	//=================================================================================================================
	/**
	 * Helper method for applying specialised {@code direction} configuration to a relations parameter builder
	 * instance.
	 *
	 * @param builder      for associated {@link RelationsParameters} instance to be created
	 * @param messageSetOption   for any messages indicating direction conflicts that occur
	 * @param directions   specialised set of directions
	 */
	void applyDirectionSpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption,
	                                  final EnumSet<Direction> directions) {
		if (builder.hasAnyDirection()) {
			// A single direction renders as "(direction = A)" and several as "(direction in (A,
			// B))", using each Direction's toString.
			final String paramExpr =
					"(direction" + (directions.size() <= 1 ?
							(" = " + directions.iterator().next()) : (" in (" +
							directions.stream().map(Direction::toString).collect(Collectors.joining(", ")) + ')')
					) + ')';
			MessageSet.addMessageTo(messageSetOption, VTE2JqlFunctionUnacceptedFunctionParameter.message(f.i18nResolverAdapterOption
					, getFunctionName(), "direction", paramExpr));
		} else if (directions.isEmpty()) {
			MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption
					, "Attempt to apply empty direction specialisation in JQL function "
							+ getFunctionName()));
		} else {
			// The mode is set to additive before any direction is added, so the specialised
			// directions form the whole set.
			builder.direction(RelationsParameters.Mode.ADDITIVE);
			for (final Direction direction : directions) builder.direction(direction);
		}
	}
	//=================================================================================================================
	/**
	 * Helper method for applying specialised {@code inclusive} configuration to a relations parameter builder
	 * instance.
	 *
	 * @param builder        for associated {@link RelationsParameters} instance to be created
	 * @param messageSetOption     for any messages indicating inclusive conflicts that occur
	 * @param inclusiveValue which inclusive value to "lock in" to specialisation
	 */
	void applyInclusiveSpecialisation(final RelationsParameters.Builder builder, final Option<MessageSet> messageSetOption,
	                                  final boolean inclusiveValue) {
		// The inclusive value is fixed by the specialisation, so any user-supplied inclusive
		// argument is rejected rather than overridden.
		if (builder.hasAnyInclusive()) {
			MessageSet.addMessageTo(messageSetOption,
					VTE2JqlFunctionUnacceptedFunctionParameter.message(f.i18nResolverAdapterOption
							, getFunctionName(), "inclusive", "(inclusive = " + inclusiveValue + ")"));
		} else {
			builder.inclusive(inclusiveValue);
		}
	}
	//=================================================================================================================

	//=================================================================================================================
	/**
	 * Adds appropriate warning messages to {@code messageSetOption} given the outcome of the algorithm.
	 *
	 * @param messageSetOption  optional container for {@link Message} objects
	 * @param results     result set that describes the outcome of the algorithm
	 */
	private void compileWarningMessages(final Option<MessageSet> messageSetOption, final RelationsResults results) {
		if (results.isInsufficientPermissions())
			MessageSet.addMessageTo(messageSetOption, VTW7InsufficientPermissionsTruncation.message(f.i18nResolverAdapterOption));
		// A truncation flag is expected to come with a soft maximum value; get() throws if the
		// Option is empty.
		if (results.isIssueCountSoftMaximumTruncation())
			MessageSet.addMessageTo(messageSetOption, VTW6IssueCountSoftMaximumTruncation.message(
					f.i18nResolverAdapterOption, results.getIssueCountSoftMaximumOption().get()));
	}
	//=================================================================================================================

	//=================================================================================================================
	@Nonnull
	@Override
	public JiraDataType getDataType() {
		return JiraDataTypes.ISSUE;
	}

	//=================================================================================================================
	@Nonnull
	public List<QueryLiteral> getValues(@Nonnull final QueryCreationContext queryCreationContext,
	                                    @Nonnull final FunctionOperand operand,
	                                    @Nonnull final TerminalClause terminalClause) {
		// No message set is passed, so problems surface only as empty or partial results. Messages
		// are produced by validate instead.
		final RelationsResults results = search(Option.none(), queryCreationContext.getApplicationUser(), operand);
		return transformIssueIdsIntoQueryLiterals(operand, results.getIssues());
	}

	//=================================================================================================================
	/**
	 * Predicate method for filtering on artifact type.
	 *
	 * @param issue                 the issue to inspect
	 * @param params                relation parameters
	 * @param memoizedArtifactTypes memo map of effective artifact types per project
	 * @return {@code true} if the issue's issue type is among those associated with the issue's project
	 */
	private static boolean isAnActiveArtifactType(final Issue issue,
	                                              final RelationsParameters params,
	                                              final MemoizedArtifactTypes memoizedArtifactTypes) {
		// with the full complement of artifact types, every issue type is "in" by default
		if (params.isArtifactTypesFullComplement()) {
			return true;
		} else {
			// Effective artifact types are looked up once per project and reused for later issues
			// from the same project.
			final Collection<String> effectiveArtifactTypes =
					memoizedArtifactTypes.get(issue.getProjectObject());
			return effectiveArtifactTypes.contains(issue.getIssueTypeId());
		}
	}
	//=================================================================================================================

	//=================================================================================================================
	/**
	 * Predicate method for inspecting issues that have the {@code INWARD_ISSUE_LINKS} or {@code OUTWARD_ISSUE_LINKS}
	 * directions to include in the relations results.
	 *
	 * @param issue                        an issue that has issue link directions
	 * @param effectiveIssueLinkTypesOverride effective issue link types for the issue's project
	 * @param params                       specification of the relational parameters
	 * @param issueLinkManager             reference to the Jira {@link IssueLinkManager}
	 * @return {@code true} if the issue has any issue links that are issue link types admitted via the relational
	 * parameters
	 */
	private static boolean hasAnyOfTheEffectiveIssueLinkTypes(final Issue issue,
	                                                          final Collection<Long> effectiveIssueLinkTypesOverride,
	                                                          final RelationsParameters params,
	                                                          final IssueLinkManager issueLinkManager) {
		// The inward or outward links are only fetched when that direction is effective. The &&
		// short-circuits, skipping the IssueLinkManager call otherwise.
		return (params.getEffectiveDirections().contains(Direction.INWARD_ISSUE_LINKS)
				&& Jira.isAnyIssueLinkTypeTraversable(
				effectiveIssueLinkTypesOverride,
				issueLinkManager.getInwardLinks(issue.getId()))
		) || (params.getEffectiveDirections().contains(Direction.OUTWARD_ISSUE_LINKS)
				&& Jira.isAnyIssueLinkTypeTraversable(
				effectiveIssueLinkTypesOverride,
				issueLinkManager.getOutwardLinks(issue.getId())));
	}
	//=================================================================================================================

	//=================================================================================================================
	/**
	 * Entry point for parsing a single argument to the JQL function.
	 *
	 * @param arg       argument to parse
	 * @param builder   builder for a new or cloned {@link RelationsParameters} object instance
	 * @param messageSetOption    optional container for {@link Message} objects
	 * @param functionName  name of this function
	 * @param i18nResolverAdapterOption  localisation engine.
	 */
	public static void parseArg(final String arg, final RelationsParameters.Builder builder,
	                            final Option<MessageSet> messageSetOption, final String functionName,
	                            final Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
		// A "jql =" argument bypasses the ANTLR grammar. The anchored pattern is case-insensitive,
		// so "JQL=" also matches. The group takes everything after the first '=', so "jql=project
		// = X" yields "project = X". Without DOTALL, a query containing a line break does not
		// match and goes to the grammar instead.
		final Matcher m = JQL_PARAMETER_PATTERN.matcher(arg.trim());
		if (m.matches()) {
			final String value = Strings.unquoted(m.group(JQL_PARAMETER_PATTERN_VALUE_GROUP).trim()).trim();
			// The empty-value message needs localised usage text, so it is only raised when an
			// i18n adapter is given. Either way the empty value is still recorded on the builder.
			if (value.isEmpty() && i18nResolverAdapterOption.isDefined()) {
				MessageSet.addMessageTo(messageSetOption, VTE14JqlFunctionEmptyParameter.message(i18nResolverAdapterOption, functionName
						, "jql", i18nResolverAdapterOption.get().getText("vivid.trace.jql-function-parameter.jql.usage")));
			}
			builder.jql(value);
		} else {
			final RelationsParameterParser parser = newParser(arg);
			// Removing the default listeners stops ANTLR from printing syntax errors to the
			// console. The builder listener is handed the parser instead.
			parser.removeErrorListeners();
			final RelationsParametersBuilderListener listener =
					new RelationsParametersBuilderListener(builder, messageSetOption, functionName, i18nResolverAdapterOption, parser);
			final ParseTree tree = parser.parameter();
			final ParseTreeWalker walker = new ParseTreeWalker();
			walker.walk(listener, tree);
		}
	}
	//=================================================================================================================
	/**
	 * Creates a new ANTLR {@link RelationsParameterParser} for the given argument.
	 *
	 * @param arg  parameter text to parse
	 * @return fresh parser instance
	 */
	private static RelationsParameterParser newParser(final String arg) {
		final ANTLRInputStream input = new CaseInsensitiveANTLRInputStream(arg.trim());
		final RelationsParameterLexer lexer = new RelationsParameterLexer(input);
		final CommonTokenStream tokens = new CommonTokenStream(lexer);
		return new RelationsParameterParser(tokens);
	}

	//=================================================================================================================
	/**
	 * Parses each JQL function argument and applies it to the relations parameters builder instance.
	 *
	 * @param args  list of arguments passed to the JQL function
	 * @param builder  reference to the builder of the {@link RelationsParameters} instance
	 * @param messageSetOption  optional for any exceptional messages arising from parsing logic
	 * @param functionName  name of the JQL function
	 * @param i18nResolverAdapterOption a reference to the i18n engine
	 */
	private static void parseArgs(final List<String> args, final RelationsParameters.Builder builder,
	                              final Option<MessageSet> messageSetOption, final String functionName,
	                              final Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
		for (final String arg : args) {
			parseArg(arg, builder, messageSetOption, functionName, i18nResolverAdapterOption);
		}
	}
	//=================================================================================================================

	//=================================================================================================================
	@Nonnull
	@Override
	public FunctionOperand sanitiseOperand(final ApplicationUser searcher, @Nonnull final FunctionOperand functionOperand) {
		final List<String> args = functionOperand.getArgs();
		boolean sanitised = false;
		final List<String> sanitisedArgs = new ArrayList<>(args.size());
		for (final String arg : args) {
			final RelationsParameters.Builder builder = new RelationsParameters.Builder();
			// Each argument is parsed alone into a fresh builder with no messages or i18n. The
			// checks below therefore describe this one argument only, and parse errors are
			// ignored.
			parseArg(arg, builder, Option.none(), getFunctionName(), Option.none());
			// an issue literal the searcher may not browse is replaced by its issue ID
			if (builder.hasAnyIssueLiterals()) {
				final Issue issue = Jira.issueForArg(arg, searcher, true, f.jqlIssueSupport);
				if (issue != null
						&& !f.permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher)) {
					sanitisedArgs.add(issue.getId().toString());
					sanitised = true;
					continue;
				}
			} else if (builder.hasAnyJqlQueries()) {
				// A fresh builder fed a single "jql =" argument holds exactly one query, so index
				// 0 is that argument's query.
				final String jqlQuery = builder.jqlQueries.get(0);
				final SearchService.ParseResult parseResult = f.searchService.parseQuery(searcher, jqlQuery);
				if (parseResult.isValid()) {
					final Query query = parseResult.getQuery();
					final Query sanitisedQuery = f.searchService.sanitiseSearchQuery(searcher, query);
					// The argument is only rewritten when sanitising actually changed the query.
					// An unparsable query is kept as written.
					if (!query.equals(sanitisedQuery)) {
						sanitisedArgs.add("jql = " + f.searchService.getJqlString(sanitisedQuery));
						sanitised = true;
						continue;
					}
				}
			}
			// Reached for every other argument, for issue literals that do not resolve, and for
			// those the searcher may browse.
			sanitisedArgs.add(arg);
		}
		// When nothing changed, the original operand instance is returned rather than an equal
		// copy.
		return sanitised ? new FunctionOperand(functionOperand.getName(), sanitisedArgs) : functionOperand;
	}


	//=================================================================================================================
	/**
	 * Main entry point to command execution.
	 *
	 * @param searcher      user requesting the search
	 * @param operand       operand for this function
	 * @param messageSetOption    optional for any messages
	 * @return {@link RelationsResults} instance, which could have empty issue set in the event of an error.
	 */
	private RelationsResults search(final Option<MessageSet> messageSetOption, final ApplicationUser searcher,
	                                final FunctionOperand operand) {
		final RelationsParameters.Builder builder = new RelationsParameters.Builder();
		parseArgs(operand.getArgs(), builder, messageSetOption, getFunctionName(), f.i18nResolverAdapterOption);
		// This check runs before the specialisation so that a builder left broken by bad arguments
		// never has conflicts reported against it. When messageSetOption is None, as when called from
		// getValues, neither check here or below can return early.
		if (messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes(MessageType.ERROR))
			return RelationsResults.EMPTY_RESULTS;
		// The specialisation is applied after the user's arguments so it can see whether the user
		// already gave a direction or inclusive value, and report that as a conflict.
		applySpecialisation(builder, messageSetOption);
		final RelationsParameters parsedParameters =
				builder.build(messageSetOption, searcher, f, getFunctionName());
		addViolationsMessageSet(messageSetOption, Option.of(parsedParameters));
		if (messageSetOption.isDefined() && messageSetOption.get().hasMessagesOfTypes(MessageType.ERROR))
			return RelationsResults.EMPTY_RESULTS;
		if (parsedParameters.isSeedIssuesSpecified()) {
			// Seed issues were asked for but none resolved. This gives a warning and empty
			// results, not a run of the algorithm on an empty seed set.
			if (!parsedParameters.getSeedIssues().iterator().hasNext()) {
				MessageSet.addMessageTo(messageSetOption, VTW4JqlFunctionNoSeedIssues.message(
						f.i18nResolverAdapterOption, getFunctionName()));
				return RelationsResults.EMPTY_RESULTS;
			}
			return relationsAlgorithm.execute(parsedParameters, searcher, f.i18nResolverAdapterOption,
					false, Option.none(), Option.none(), Option.none());
		} else {
			// With no seed issues, every issue that has directions is scanned and filtered by
			// artifact type, direction, link type and permission.
			final RelationsResults.Builder results = new RelationsResults.Builder();
			final CustomField field = DirectionsCFType.getCustomField(f.customFieldManager);
			final Option<List<Issue>> searchResultIssues = allIssuesThatHaveDirections(
					field, f.searchService, searcher, messageSetOption, f.i18nResolverAdapterOption);
			if (searchResultIssues.isEmpty()) return RelationsResults.EMPTY_RESULTS;
			// A LinkedHashSet keeps the search order of the results and drops any duplicate issue
			// IDs.
			final LinkedHashSet<Long> issues = new LinkedHashSet<>();
			// The effective directions are encoded into the same bitmask form that the directions
			// field stores.
			final int availableDirections = Direction.encode(parsedParameters.getEffectiveDirections());
			final MemoizedArtifactTypes memoizedArtifactTypes = new MemoizedArtifactTypes(parsedParameters, projectConfigurations);
			final MemoizedIssueLinkTypes memoizedIssueLinkTypes = new MemoizedIssueLinkTypes(parsedParameters, projectConfigurations);
			for (final Issue issue : searchResultIssues.get()) {
				// The directions custom field holds a number, read here as a Double and truncated
				// to an int bitmask of Direction values; a null or non-Double value would fail
				// this cast, so the field must always carry a number for issues returned by the
				// scan.
				final int directionsValue = ((Double) issue.getCustomFieldValue(field)).intValue();
				if (isAnActiveArtifactType(issue, parsedParameters, memoizedArtifactTypes)
						&& (parsedParameters.isDirectionsFullComplement() || (directionsValue & availableDirections) != 0)) {
					// Link types only matter for issues that have an inward or outward issue-link
					// bit. An issue whose directions are all non-link kinds passes without loading
					// any links.
					final boolean issueHasIssueLinkDirections = (directionsValue & ISSUE_LINK_DIRECTIONS) != 0;
					// The link-type lookup is memoized per project, like the artifact types.
					if (!issueHasIssueLinkDirections || parsedParameters.isIssueLinkTypesFullComplement()
							|| hasAnyOfTheEffectiveIssueLinkTypes(issue, memoizedIssueLinkTypes.get(issue.getProjectObject()), parsedParameters, f.issueLinkManager)) {
						// screen the issue for permissions; a lack of permissions is noted on the results.
						final Either<Jira.Reason, Issue> x = Jira.getIssueSecure(issue, searcher, false, f.permissionManager);
						// Only a lack of permission is noted on the results. Any other Left reason
						// drops the issue without a note.
						if (x.isLeft()) {
							if (x.getLeft() == Jira.Reason.InsufficientPermissions) {
								results.noteInsufficientPermissions();
							}
						} else {
							// the issue is visible to the searcher
							issues.add(issue.getId());
						}
					}
				}
			}
			return results
					.issues(issues)
					.build();
		}
	}

	//=================================================================================================================
	private static List<QueryLiteral> transformIssueIdsIntoQueryLiterals(final FunctionOperand operand, final Collection<Long> issues) {
		final List<QueryLiteral> queryLiterals = new ArrayList<>();
		// A null issue collection yields an empty literal list rather than an exception.
		if (issues != null) {
			for (final Long issue : issues) {
				queryLiterals.add(new QueryLiteral(operand, issue));
			}
		}
		return queryLiterals;
	}

	//=================================================================================================================
	@Nonnull
	@Override
	public com.atlassian.jira.util.MessageSet validate(final ApplicationUser searcher,
	                                                   @Nonnull final FunctionOperand functionOperand,
	                                                   @Nonnull final TerminalClause terminalClause) {
		final MessageSet messageSet = new MessageSet();
		final Option<MessageSet> messageSetOption = Option.of(messageSet);
		// precondition errors are reported instead of searching
		if (addOnPreconditions.hasViolationsOfTypes(MessageType.ERROR)) {
			messageSet.addAll(addOnPreconditions.getViolationsOfTypes(new JqlMessageReportingAdapter(addOnLicensing
					, f, getFunctionName(), Option.none()), MessageType.ERROR));
		} else {
			// Warnings about truncation are only added after a search that got past the
			// precondition errors.
			final RelationsResults results =  search(messageSetOption, searcher, functionOperand);
			compileWarningMessages(messageSetOption, results);
		}
		// messageSetOption was built from a non-null MessageSet above, so get() always succeeds here.
		return Jira.toJiraMessageSet(messageSetOption.get());
	}
}
