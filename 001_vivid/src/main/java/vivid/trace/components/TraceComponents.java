/*
 * Gathers Jira metadata and request state into maps that the trace pages pass to their templates
 * and scripts. Lookup helpers turn the issue type, link type, priority, resolution and status
 * managers into id-keyed maps, and some of them translate names for the logged-in user.
 * issueRelationGraphDescription and inContextVelocityParams each build a sequence of optional
 * key/value pairs and fold the defined ones into a single map, so a pair is left out by making its
 * option empty. The key constants name the entries in those maps. The shared Factory supplies the
 * authentication context, link type manager, time zone service, permission checks and i18n
 * resolver.
 */
package vivid.trace.components;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.text.StringEscapeUtils;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.license.LicenseType;
import vivid.trace.data.TraceConfiguration;
import vivid.trace.ifc.IssueFieldCollector;
import vivid.trace.jira.lib.Jira;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.License;

@SuppressWarnings({"UnQualifiedStaticUsage", "Duplicates"})
@Named
public class TraceComponents {

	// Keys of the maps built below. Templates and scripts read entries by these exact strings, so
	// renaming a key changes what the page receives. Only some keys are public, for use outside
	// this class.
	public static final String
					ARTIFACT_TYPE_MAP_KEY                      = "artifactTypeMap",
					BLANK_TRACE_CONFIGURATION_KEY              = "blankTraceConfiguration",
					CONTEXT_PATH_KEY                           = "contextPath",
					CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_KEY = "contextual-trace-configuration-quick-list",
					CURRENT_ISSUE_KEY_KEY                      = "currentIssueKey";
	private static final String
					CURRENT_PROJECT_ID_KEY                     = "currentProjectId",
					CURRENT_PROJECT_KEY_KEY                    = "currentProjectKey",
					DATE_PICKER_JAVASCRIPT_FORMAT_KEY          = "datePickerJavascriptFormat",
					DATE_TIME_PICKER_JAVASCRIPT_FORMAT_KEY     = "dateTimePickerJavascriptFormat";
	public static final String
					DEFAULT_TRACE_CONFIGURATION_KEY            = "defaultTraceConfiguration";
	private static final String
					GRAPH_DIRECTION_KEY                        = "graphDirection";
	public static final String
					INITIAL_TRACE_CONFIGURATION_KEY            = "initialTraceConfiguration",
					ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_KEY     = "issue-context-trace-display-format",
					ISSUE_LINK_TYPE_MAP_KEY                    = "issueLinkTypeMap";
	private static final String
					ISSUE_PRIORITY_MAP_KEY                     = "issuePriorityMap",
					ISSUE_RESOLUTION_MAP_KEY                   = "issueResolutionMap",
					ISSUE_STATUS_MAP_KEY                       = "issueStatusMap",
					ISSUE_TYPE_MAP_KEY                         = "issueTypeMap";
	public static final String
					IS_USER_AUTHENTICATED_KEY                  = "isUserAuthenticated",
					IS_USER_JIRA_ADMIN_KEY                     = "isUserJiraAdmin";
	private static final String
					IS_USER_PROJECT_ADMIN_KEY                  = "isUserProjectAdmin",
					JQL_QUERY_CONTEXT_FRAGMENT_KEY             = "jqlQueryContextFragment",
					LICENSE_BANNER_KEY                         = "licenseBanner",
					PROJECT_MAP_KEY                            = "projectMap",
					USER_MAP_KEY                               = "userMap",
					USER_TIME_ZONE                             = "userTimeZone",
					// SINGLE-ISSUE "MODEL" COMPONENTS
					ISSUES_KEY                                 = "issues";
	public static final String
					MESSAGES_KEY                               = "messages";
	private static final String
					RELATIONS_KEY                              = "relations";

	// Shared services. In this class the link type manager, authentication context, time zone
	// service, permission manager, context path and i18n resolver are reached through it, not
	// injected one by one.
	private final Factory               f;
	private final IssueTypeManager      issueTypeManager;
	private final PriorityManager       priorityManager;
	// Gives the issue type ids and link type ids that a project enables. It is consulted only when
	// a project is known.
	private final ProjectConfigurations projectConfiguration;
	private final ResolutionManager     resolutionManager;
	private final StatusManager         statusManager;

	@Inject
	public TraceComponents(final Factory factory,
												 final @ComponentImport IssueTypeManager issueTypeManager,
												 final @ComponentImport PriorityManager priorityManager,
												 final ProjectConfigurations projectConfiguration,
												 final @ComponentImport ResolutionManager resolutionManager,
												 final @ComponentImport StatusManager statusManager) {
		f = factory;
		this.issueTypeManager      = issueTypeManager;
		this.priorityManager       = priorityManager;
		this.projectConfiguration  = projectConfiguration;
		this.resolutionManager     = resolutionManager;
		this.statusManager         = statusManager;
	}

	// Collects the id of every issue type, skipping null entries and blank ids. The set collapses
	// duplicate ids, and an empty manager result gives an empty set.
	static Set<String> allArtifactTypeIds(IssueTypeManager issueTypeManager) {
		final HashSet<String> artifactTypeIds = new HashSet<>();
		final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
		for (@Nullable final IssueType issueType : issueTypes) {
			if (issueType != null) {
				final String issueTypeId = issueType.getId();
				if (! Strings.isBlank(issueTypeId))
					artifactTypeIds.add(issueTypeId);
			}
		}
		return artifactTypeIds;
	}

	// Works like allArtifactTypeIds but for link types, whose numeric ids become strings: link
	// type 10000 becomes "10000". This means both branches of issueLinkTypes return strings.
	static Set<String> allIssueLinkTypeIds(IssueLinkTypeManager issueLinkTypeManager) {
		final HashSet<String> issueLinkTypeIds = new HashSet<>();
		final Collection<IssueLinkType> issueLinkTypes = Jira.allIssueLinkTypes(issueLinkTypeManager);
		for (@Nullable final IssueLinkType issueLinkType : issueLinkTypes) {
			if (issueLinkType != null) {
				final Long issueLinkTypeId = issueLinkType.getId();
				if (issueLinkTypeId != null) {
					issueLinkTypeIds.add(issueLinkTypeId.toString());
				}
			}
		}
		return issueLinkTypeIds;
	}

	// <artifactTypeId, <field, value>>
	public Map<String, Map<String, String>> artifactTypeMap() {
		// Unlike the priority and type maps below, names here are not translated, and the icon
		// entry holds the complete icon URL.
		final Collection<IssueType> allIssueTypes = Jira.allArtifactTypes(issueTypeManager);
		final Map<String, Map<String, String>> issueTypes = new HashMap<>(allIssueTypes.size());
		for (final IssueType issueType : allIssueTypes) {
			// Each value is a three-entry map of name, description and iconUrl, converted from a
			// Vavr map to a java.util map. An issue type with the same id as an earlier one
			// replaces it.
			issueTypes.put(issueType.getId(),
				io.vavr.collection.HashMap.of("name", issueType.getName(),
									 "description", issueType.getDescription(),
									 "iconUrl", issueType.getCompleteIconUrl()).toJavaMap());
		}
		return issueTypes;
	}

	public Collection<String> artifactTypes(final Option<Project> projectOption) {
		// With a project, only the types that project's configuration enables are offered. Without
		// one, every issue type id is returned.
		if (projectOption.isDefined()) {
			return projectConfiguration.getEnabledArtifactTypeIds(projectOption.get());
		} else {
			return allArtifactTypeIds(f.issueTypeManager);
		}
	}

	public static String defaultTraceConfigurationJavaScriptEscaped() {
		// Escaped for use inside a JavaScript string literal, so quotes and backslashes in the
		// default configuration cannot end the literal early.
		return StringEscapeUtils.escapeEcmaScript(TraceConfiguration.DEFAULT_TRACE_CONFIGURATION);
	}

	// <linkTypeId, <field, value>>
	public Map<Long, Map<String, String>> issueLinkTypeMap() {
		final Collection<IssueLinkType> allIssueLinkTypes = Jira.allIssueLinkTypes(f.issueLinkTypeManager);
		final Map<Long, Map<String, String>> issueLinkTypes = new HashMap<>(allIssueLinkTypes.size());
		for (final IssueLinkType issueLinkType : allIssueLinkTypes) {
			// Keeps the link type's name and its outward and inward texts. Unlike artifactTypeMap,
			// the key is the numeric id, not a string.
			issueLinkTypes.put(issueLinkType.getId(),
												 io.vavr.collection.HashMap.of("name", issueLinkType.getName(),
												 								  "outward", issueLinkType.getOutward(),
																	"inward", issueLinkType.getInward()).toJavaMap());
		}
		return issueLinkTypes;
	}

	public Collection<String> issueLinkTypes(final Option<Project> project) {
		// Mirrors artifactTypes: enabled link types for a known project, otherwise all of them.
		if (project.isDefined()) {
			return projectConfiguration.getEnabledIssueLinkTypeIds(project.get());
		} else {
			return allIssueLinkTypeIds(f.issueLinkTypeManager);
		}
	}

	private Map<String,Map<String,String>> issuePriorityMap() {
		final List<Priority> priorities = priorityManager.getPriorities();
		// Capacity equals the entry count and the load factor is 1.0, so the table never resizes
		// while it fills. For example, 5 priorities give a table of 8 buckets with a resize
		// threshold of 8.
		final Map<String,Map<String,String>> map = new HashMap<>(priorities.size(), 1.0f);
		Map<String, String> entry;
		for (final Priority priority : priorities) {
			entry = new HashMap<>();
			entry.put("iconUrl", priority.getIconUrl());
			// The name is translated with the current user's i18n helper, so the text follows that
			// user's language.
			entry.put("name", priority.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
			map.put(priority.getId(), entry);
		}
		return map;
	}

	public io.vavr.collection.Map<String, Object> issueRelationGraphDescription(final String itemCardLayout,
																												final MessageSet messages,
																												final Collection<List<String>> relations,
																												final Map<String,Map<String,Object>> issues,
																												final IssueFieldCollector issueFieldCollector,
																												final ApplicationUser searcher) {
		// Each pair is wrapped in an Option. The first seven pairs are always present; each later
		// one appears only when the field collector asks for that lookup, for example the user map
		// only when includeUserMap is true. The fold starts from an empty immutable map and adds
		// only the defined pairs. Every key differs, so no pair overwrites another.
		return Stream.<Option<Tuple2<String,Object>>>of(
			Option.of(Tuple.of(DATE_PICKER_JAVASCRIPT_FORMAT_KEY,
								DateTimeFormatUtils.getDateFormat())),
			Option.of(Tuple.of(DATE_TIME_PICKER_JAVASCRIPT_FORMAT_KEY,
								DateTimeFormatUtils.getDateTimeFormat())),
			Option.of(Tuple.of(ISSUES_KEY,
								issues)),
			Option.of(Tuple.of("itemCardLayout",
								itemCardLayout)),
			Option.of(Tuple.of(MESSAGES_KEY,
								messages.asCollection())),
			Option.of(Tuple.of(RELATIONS_KEY,
								relations)),
			Option.of(Tuple.of(USER_TIME_ZONE,
												 Jira.timeZoneInfoForUser(searcher, f.timeZoneService).getTimeZoneId())),
			Option.when(issueFieldCollector.includeIssuePriorityMap(),
													Tuple.of(ISSUE_PRIORITY_MAP_KEY,
																	 issuePriorityMap())),
			Option.when(issueFieldCollector.includeIssueResolutionMap(),
													Tuple.of(ISSUE_RESOLUTION_MAP_KEY,
																	 issueResolutionMap())),
			Option.when(issueFieldCollector.includeIssueStatusMap(),
													Tuple.of(ISSUE_STATUS_MAP_KEY,
																	 issueStatusMap())),
			Option.when(issueFieldCollector.includeIssueTypeMap(),
													Tuple.of(ISSUE_TYPE_MAP_KEY,
																	 issueTypeMap())),
			Option.when(issueFieldCollector.includeProjectMap(),
													Tuple.of(PROJECT_MAP_KEY,
																	 issueFieldCollector.projectMap())),
			Option.when(issueFieldCollector.includeUserMap(),
													Tuple.of(USER_MAP_KEY,
																	 issueFieldCollector.userMap()))
		).foldLeft(io.vavr.collection.HashMap.<String, Object>empty(),
							 (map, tupleOpt) -> tupleOpt.isDefined() ? map.put(tupleOpt.get()) : map);
	}

	// Builds the template parameters for a trace shown inside a project. These are fixed page
	// settings, the user's login and project-admin state, any license banner, the user's stored
	// preferences and, only when preconditions report errors, those errors.
	public static Map<String, Object> inContextVelocityParams(final String jqlQueryContextFragment,
																														final Project project,
																														final AddOnLicensing addOnLicensing,
																														final AddOnPreconditions addOnPreconditions,
																														final Factory f,
																														final UserPreferences userPreferences) {
		final boolean isUserAuthenticated = f.jiraAuthenticationContext.isLoggedInUser();
		final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
		// The project-admin check uses the logged-in user, which is null when nobody is logged in.
		// The result in that case comes from the permission manager.
		final boolean isUserProjectAdmin = f.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user);
		// Only violations of type ERROR are collected, rendered through an HTML message adapter.
		// An empty result leaves the messages key out of the map.
		final Map<String,String> errorMessages = addOnPreconditions.getViolationsOfTypes(f.newHtmlMessageReportingAdapter(), MessageType.ERROR).asMap();
		// The streams are concatenated in order and folded left, so when two entries share a key
		// the later one wins. A user preference keyed graphDirection, for example, would replace
		// "right". The JQL fragment is escaped so it can sit inside a JavaScript string literal.
		return Stream.concat(
			Stream.<Option<Tuple2<String,Object>>>of(
				Option.of(Tuple.of(CONTEXT_PATH_KEY, f.getContextPath())),
				Option.of(Tuple.of(CURRENT_PROJECT_ID_KEY, project.getId())),
				Option.of(Tuple.of(CURRENT_PROJECT_KEY_KEY, project.getKey())),
				// all directions, hardcoded
				Option.of(Tuple.of("directions", "[\"inward\", \"outward\", \"parents\", \"subtasks\"]")),
				Option.of(Tuple.of(GRAPH_DIRECTION_KEY, "right")),
				Option.of(Tuple.of(IS_USER_AUTHENTICATED_KEY, isUserAuthenticated)),
				Option.of(Tuple.of(IS_USER_PROJECT_ADMIN_KEY, isUserProjectAdmin)),
				Option.of(Tuple.of(JQL_QUERY_CONTEXT_FRAGMENT_KEY,
													 StringEscapeUtils.escapeEcmaScript(jqlQueryContextFragment)))
			),
			Stream.ofAll(licenseBannerVelocityParams(addOnLicensing, f).entrySet())
						.map((entry) -> Option.of(Tuple.of(entry.getKey(), entry.getValue()))),
			Stream.ofAll(userPreferences.getUserPreferences(user).entrySet())
						.map((entry) -> Option.of(Tuple.of(entry.getKey(), entry.getValue()))),
			Stream.of(
				Option.when(!errorMessages.isEmpty(), Tuple.of(MESSAGES_KEY, errorMessages))
			)
		).foldLeft(io.vavr.collection.HashMap.<String, Object>empty(),
							 (map, tupleOpt) -> tupleOpt.isDefined() ? map.put(tupleOpt.get()) : map)
		 .toJavaMap();
	}

	// Returns one licenseBanner entry only when three things hold: an active license exists, it
	// has a type, and that type is marked to display a banner. The entry holds the translated text
	// of the type's i18n key. In every other case the map is empty.
	public static Map<String,Object> licenseBannerVelocityParams(final AddOnLicensing addOnLicensing,
																															 final Factory f) {
		final Option<? extends License> activeLicenseOption =
			addOnLicensing.getActiveLicense(f.i18nResolverAdapterOption);
		if (activeLicenseOption.isDefined()) {
			final Option<LicenseType> licenseTypeOption = activeLicenseOption.get().getLicenseType();
			if (licenseTypeOption.isDefined() && licenseTypeOption.get().displayBanner) {
				return Collections.singletonMap(
								LICENSE_BANNER_KEY,
								I18n.getText(f.i18nResolverAdapterOption, licenseTypeOption.get().i18nKey));
			}
		}
		return Collections.emptyMap();
	}

	// Maps each resolution id directly to its translated name with no icon, so the values are
	// strings, not nested maps.
	private Map<String,String> issueResolutionMap() {
		final List<Resolution> resolutions = resolutionManager.getResolutions();
		final Map<String,String> map = new HashMap<>(resolutions.size(), 1.0f);
		for (final Resolution resolution : resolutions) {
			map.put(resolution.getId(), resolution.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
		}
		return map;
	}

	// Same shape as issueResolutionMap, but for statuses.
	private Map<String,String> issueStatusMap() {
		final Collection<Status> statuses = statusManager.getStatuses();
		final Map<String,String> map = new HashMap<>(statuses.size(), 1.0f);
		for (final Status status : statuses) {
			map.put(status.getId(), status.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
		}
		return map;
	}

	// Keyed by issue type id, holding iconUrl and translated name. It uses getIconUrl, not the
	// complete URL that artifactTypeMap uses.
	private Map<String,Map<String,String>> issueTypeMap() {
		final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
		final Map<String,Map<String,String>> map = new HashMap<>(issueTypes.size(), 1.0f);
		Map<String, String> entry;
		for (final IssueType issueType : issueTypes) {
			entry = new HashMap<>();
			entry.put("iconUrl", issueType.getIconUrl());
			entry.put("name", issueType.getNameTranslation(f.jiraAuthenticationContext.getI18nHelper()));
			map.put(issueType.getId(), entry);
		}
		return map;
	}
}
