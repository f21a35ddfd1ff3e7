/*
 * Collects the platform services and add-on components that other code needs into one injectable
 * holder and exposes them as public final fields, set once in the constructor. Most references are
 * passed through Objects.requireNonNull, so a missing service throws NullPointerException at
 * construction. buildUtilsInfo, webSudoManager and xsrfTokenGenerator are stored without that
 * check. A few helpers build on the held services: the canonical base URL, the page's required web
 * resources, a new HTML message reporting adapter, static plugin resource URLs and the running
 * Jira major version.
 */
package vivid.trace.components;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Objects;

import vivid.lib.I18n;
import vivid.lib.messages.HtmlMessageReportingAdapter;
import vivid.trace.jira.compatibility.JiraAPI;

/**
 * Named injectable component; its fields are public and final, so callers read services directly
 * and cannot replace them after construction.
 */
@Named
public class Factory {

    public final AddOnInformation addOnInformation;

    public final ApplicationProperties applicationProperties;

    /**
     * Stored without a null check, and jiraMajorVersion dereferences it.
     */
    public final BuildUtilsInfo buildUtilsInfo;

    public final CustomFieldManager customFieldManager;

    public final DateTimeFormatterFactory dateTimeFormatterFactory;

    public final GlobalPermissionManager globalPermissionManager;

    public final GroupManager groupManager;

    public final I18nHelper i18nHelper;

    public final I18nResolver i18nResolver;

    /**
     * resolver::getText wrapped once as an I18n.ResolverAdapter and shared by every adapter that
     * newHtmlMessageReportingAdapter creates.
     */
    public final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;

    public final IssueLinkManager issueLinkManager;

    public final IssueLinkTypeManager issueLinkTypeManager;

    public final IssueSecurityLevelManager issueSecurityLevelManager;

    public final IssueTypeManager issueTypeManager;

    public final JiraAuthenticationContext jiraAuthenticationContext;

    /**
     * Compatibility delegate used by getStaticPluginResourceUrl.
     */
    public final JiraAPI jiraAPI;

    public final JqlIssueSupport jqlIssueSupport;

    public final LocaleManager localeManager;

    public final LoginUriProvider loginUriProvider;

    /**
     * Supplies the assembler whose resources getRequiredResources and requireOwnWebResource add
     * to.
     */
    public final PageBuilderService pageBuilderService;

    public final PermissionManager permissionManager;

    public final PluginAccessor pluginAccessor;

    public final ProjectManager projectManager;

    public final ProjectRoleManager projectRoleManager;

    public final SearchService searchService;

    public final TimeTrackingConfiguration timeTrackingConfiguration;

    public final TimeZoneService timeZoneService;

    public final UserManager userManager;

    public final VelocityTemplatingEngine velocityTemplatingEngine;

    public final WebSudoManager webSudoManager;

    public final WorkflowManager workflowManager;

    public final XsrfTokenGenerator xsrfTokenGenerator;

    @Inject
    public Factory (
        final AddOnInformation addOnInformation,
        @ComponentImport ApplicationProperties applicationProperties,
        @ComponentImport final BuildUtilsInfo buildUtilsInfo,
        @ComponentImport final CustomFieldManager customFieldManager,
        @ComponentImport final DateTimeFormatterFactory dateTimeFormatterFactory,
        @ComponentImport final GlobalPermissionManager globalPermissionManager,
        @ComponentImport final GroupManager groupManager,
        @ComponentImport final I18nHelper i18nHelper,
        @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final IssueLinkManager issueLinkManager,
        @ComponentImport final IssueLinkTypeManager issueLinkTypeManager,
        @ComponentImport final IssueSecurityLevelManager issueSecurityLevelManager,
        @ComponentImport final IssueTypeManager issueTypeManager,
        @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
        final JiraAPI jiraAPI,
        @ComponentImport final JqlIssueSupport jqlIssueSupport,
        @ComponentImport final LocaleManager localeManager,
        @ComponentImport final LoginUriProvider loginUriProvider,
        @ComponentImport final PageBuilderService pageBuilderService,
        @ComponentImport final PermissionManager permissionManager,
        @ComponentImport final PluginAccessor pluginAccessor,
        @ComponentImport final ProjectManager projectManager,
        @ComponentImport final ProjectRoleManager projectRoleManager,
        @ComponentImport final SearchService searchService,
        @ComponentImport final TimeTrackingConfiguration timeTrackingConfiguration,
        @ComponentImport final TimeZoneService timeZoneService,
        @ComponentImport final UserManager userManager,
        @ComponentImport final VelocityTemplatingEngine velocityTemplatingEngine,
        @ComponentImport final WebSudoManager webSudoManager,
        @ComponentImport final WorkflowManager workflowManager,
        @ComponentImport final XsrfTokenGenerator xsrfTokenGenerator) {
        // requireNonNull returns its argument, so checking and assigning happen in one step.
        this.addOnInformation = Objects.requireNonNull(addOnInformation);
        this.applicationProperties = Objects.requireNonNull(applicationProperties);
        // Not null-checked.
        this.buildUtilsInfo = buildUtilsInfo;
        this.customFieldManager = Objects.requireNonNull(customFieldManager);
        this.dateTimeFormatterFactory = Objects.requireNonNull(dateTimeFormatterFactory);
        this.globalPermissionManager = Objects.requireNonNull(globalPermissionManager);
        this.groupManager = Objects.requireNonNull(groupManager);
        this.i18nHelper = Objects.requireNonNull(i18nHelper);
        this.i18nResolver = Objects.requireNonNull(i18nResolver);
        // Built after i18nResolver has been null-checked on the line above, so the method
        // reference always has a receiver and Option.of always holds a value.
        this.i18nResolverAdapterOption = Option.of(i18nResolver::getText);
        this.issueLinkManager = Objects.requireNonNull(issueLinkManager);
        this.issueLinkTypeManager = Objects.requireNonNull(issueLinkTypeManager);
        this.issueSecurityLevelManager = Objects.requireNonNull(issueSecurityLevelManager);
        this.issueTypeManager = Objects.requireNonNull(issueTypeManager);
        this.jiraAuthenticationContext = Objects.requireNonNull(jiraAuthenticationContext);
        this.jiraAPI = Objects.requireNonNull(jiraAPI);
        this.jqlIssueSupport = Objects.requireNonNull(jqlIssueSupport);
        this.localeManager = Objects.requireNonNull(localeManager);
        this.loginUriProvider = Objects.requireNonNull(loginUriProvider);
        this.pageBuilderService = Objects.requireNonNull(pageBuilderService);
        this.permissionManager = Objects.requireNonNull(permissionManager);
        this.pluginAccessor = Objects.requireNonNull(pluginAccessor);
        this.projectManager = Objects.requireNonNull(projectManager);
        this.projectRoleManager = Objects.requireNonNull(projectRoleManager);
        this.searchService = Objects.requireNonNull(searchService);
        this.timeTrackingConfiguration = Objects.requireNonNull(timeTrackingConfiguration);
        this.timeZoneService = Objects.requireNonNull(timeZoneService);
        this.userManager = Objects.requireNonNull(userManager);
        this.velocityTemplatingEngine = Objects.requireNonNull(velocityTemplatingEngine);
        // Not null-checked.
        this.webSudoManager = webSudoManager;
        this.workflowManager = Objects.requireNonNull(workflowManager);
        // Not null-checked.
        this.xsrfTokenGenerator = xsrfTokenGenerator;
    }

    public String getContextPath () {
        // Despite the method name, this returns ApplicationProperties' base URL in
        // UrlMode.CANONICAL form, not a bare servlet context path.
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    }

    public RequiredResources getRequiredResources () {
        // Fetches the assembler on every call instead of keeping a reference.
        return pageBuilderService.assembler().resources();
    }

    public HtmlMessageReportingAdapter newHtmlMessageReportingAdapter () {
        // Each call builds a new adapter; only applicationProperties and the shared resolver
        // adapter are passed in.
        return new HtmlMessageReportingAdapter(applicationProperties, i18nResolverAdapterOption);
    }

    /**
     * This should be used only for webresources that come from this add-on.
     */
    public void requireOwnWebResource (final String webResourceKey) {
        // Prefixes the key with "vivid.trace:" in the pluginKey:moduleKey form; for example
        // "trace-panel" becomes "vivid.trace:trace-panel". That is why keys from other plugins
        // would resolve under the wrong plugin here.
        getRequiredResources().requireWebResource("vivid.trace:" + webResourceKey);
    }

    public String getStaticPluginResourceUrl (final String moduleCompleteKey, final String resourceName) {
        // Delegates unchanged to JiraAPI.
        return jiraAPI.getStaticPluginResourceUrl(moduleCompleteKey, resourceName);
    }

    /**
     * Uses BuildUtilsInfo to glean, if possible, the currently running Jira
     * major version.
     */
    public Integer jiraMajorVersion () {
        // Takes the first element of the version number array; for example, {10, 3, 1} gives 10.
        final int[] v = buildUtilsInfo.getVersionNumbers();
        // An empty array falls through to the fixed fallback of 11, so the method never returns
        // null despite its Integer return type.
        if (v.length >= 1)
            return v[0];
        else
            return 11;
    }

}
