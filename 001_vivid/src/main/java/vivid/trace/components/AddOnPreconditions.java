/*
 * Checks conditions the add-on depends on and sorts problems into errors (an invalid license, an
 * invalid directions custom field configuration) and warnings (issue linking deactivated,
 * sub-tasks disabled). getViolationsOfTypes reports each detected problem of the requested types
 * into a new MessageSet through the caller's MessageReportingAdapter. hasViolationsOfTypes answers
 * the same question as a boolean without building any messages. Each check queries its
 * collaborator again on every call, so results are not cached.
 */
package vivid.trace.components;

import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.EnumSet;
import java.util.Objects;

import vivid.lib.I18n;
import vivid.lib.atlassian.messages.MessageReportingAdapter;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.trace.customfield.DirectionsCustomFieldManager;
import vivid.trace.jira.lib.Jira;
import vivid.trace.license.AddOnLicensing;

@Named
public class AddOnPreconditions {

    private final AddOnLicensing addOnLicensing;

    private final ApplicationProperties applicationProperties;

    private final DirectionsCustomFieldManager directionsCustomFieldManager;

    private final GlobalPermissionManager globalPermissionManager;

    /**
     * resolver::getText wrapped as an I18n.ResolverAdapter and passed to the license check.
     */
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;

    private final IssueLinkManager issueLinkManager;

    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final SubTaskManager subTaskManager;

    @Inject
    public AddOnPreconditions (
        final AddOnLicensing addOnLicensing,
        @ComponentImport final ApplicationProperties applicationProperties,
        final DirectionsCustomFieldManager directionsCustomFieldManager,
        @ComponentImport final GlobalPermissionManager globalPermissionManager,
        @ComponentImport final I18nResolver i18nResolver,
        @ComponentImport final IssueLinkManager issueLinkManager,
        @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
        @ComponentImport final SubTaskManager subTaskManager) {
        this.addOnLicensing = addOnLicensing;
        this.applicationProperties = applicationProperties;
        this.directionsCustomFieldManager = Objects.requireNonNull(directionsCustomFieldManager);
        this.globalPermissionManager = globalPermissionManager;
        // Checked before the method reference is taken so a null resolver fails at construction;
        // Option.of then always holds a value, because a method reference is never null.
        Objects.requireNonNull(i18nResolver);
        this.i18nResolverAdapterOption = Option.of(i18nResolver::getText);
        this.issueLinkManager = issueLinkManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.subTaskManager = Objects.requireNonNull(subTaskManager);
    }

    public MessageSet getViolationsOfTypes (final MessageReportingAdapter adapter, final MessageType type, final MessageType... more) {
        // EnumSet.of needs at least one type, which is why the signature takes one fixed parameter
        // plus varargs; a null element throws NullPointerException.
        final EnumSet<MessageType> messageTypes = EnumSet.of(type, more);
        // Computed once per call, even if only warnings are requested, and passed to the error
        // reports so their text can depend on whether the user is a global admin.
        final boolean hasAnyJiraGlobalAdminPermission = Jira.hasAnyJiraGlobalAdminPermission(globalPermissionManager, jiraAuthenticationContext.getLoggedInUser());
        final MessageSet messageSet = new MessageSet();
        if (messageTypes.contains(MessageType.ERROR)) {
            if (isAddOnUnlicensed()) adapter.reportAddOnUnlicensed(messageSet, hasAnyJiraGlobalAdminPermission);
            if (isDirectionsCustomFieldInvalid()) adapter.reportDirectionsCustomFieldInvalid(messageSet, hasAnyJiraGlobalAdminPermission);
        }
        if (messageTypes.contains(MessageType.WARNING)) {
            // Warning reports receive applicationProperties instead of the admin flag.
            if (isIssueLinkingDeactivated()) adapter.reportIssueLinkingDeactivated(messageSet, applicationProperties);
            if (isSubTasksDisabled()) adapter.reportSubTasksDisabled(messageSet, applicationProperties);
        }

        return messageSet;
    }

    public boolean hasViolationsOfTypes (final MessageType type, final MessageType... more) {
        final EnumSet<MessageType> messageTypes = EnumSet.of(type, more);
        // Short-circuits: with ERROR requested and the license invalid, the custom field check is
        // skipped. Example: hasViolationsOfTypes(WARNING) with linking enabled and sub-tasks
        // disabled returns true without touching the license.
        return
            (messageTypes.contains(MessageType.ERROR) && (isAddOnUnlicensed() || isDirectionsCustomFieldInvalid())) ||
            (messageTypes.contains(MessageType.WARNING) && (isIssueLinkingDeactivated() || isSubTasksDisabled()));
    }

    private boolean isAddOnUnlicensed () {
        // The resolver adapter is handed to the licensing component on every check.
        return !addOnLicensing.isAddOnLicenseValid(i18nResolverAdapterOption);
    }

    private boolean isDirectionsCustomFieldInvalid () {
        return !directionsCustomFieldManager.isCustomFieldConfigurationValid();
    }

    private boolean isIssueLinkingDeactivated () {
        return !issueLinkManager.isLinkingEnabled();
    }

    private boolean isSubTasksDisabled () {
        return !subTaskManager.isSubTasksEnabled();
    }

}
