/*
 * Removes stored data that refers to a Jira group, project, project role or user once Jira reports
 * that entity as deleted. It registers itself with the event publisher on start and unregisters on
 * stop, so the handlers receive events only between those two calls. Each handler passes a
 * principal or object type string with the entity's id to the access controls and, for projects
 * and users, to the object key value store; users also lose their trace configuration MRU entries
 * and the configurations they created.
 */
package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.event.role.ProjectRoleDeletedEvent;
import com.atlassian.jira.user.UserKeyService;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Objects;

import vivid.trace.accesscontrols.AccessControls;
import vivid.trace.components.AbstractPluginLifecycle;
import vivid.trace.components.TraceConfigurationMRU;

/**
 * Event listeners used to clean up data after relevant data entities have been deleted.
 *
 * As an example, if a user is deleted, then references to that user's key are erased
 * from the database.
 */
@ExportAsService(LifecycleAware.class)
@Named
public class JiraEventListenersForDatatypes extends AbstractPluginLifecycle {

    private final AccessControls accessControls;
    private final ActiveObjects activeObjects;
    private final TraceConfigurations traceConfigurations;
    private final TraceConfigurationMRU traceConfigurationMRU;
    private final UserKeyService userKeyService;
    private final EventPublisher eventPublisher;

    @Inject
    public JiraEventListenersForDatatypes(final AccessControls accessControls,
                                          @ComponentImport final ActiveObjects activeObjects,
                                          @ComponentImport final EventPublisher eventPublisher,
                                          final TraceConfigurations traceConfigurations,
                                          final TraceConfigurationMRU traceConfigurationMRU,
                                          @ComponentImport final UserKeyService userKeyService) {
        super(eventPublisher);
        this.accessControls = accessControls;
        this.activeObjects = activeObjects;
        // Fails construction with a null pointer exception when no publisher is given, since start
        // and stop call it directly.
        this.eventPublisher = Objects.requireNonNull(eventPublisher);
        this.traceConfigurations = traceConfigurations;
        this.traceConfigurationMRU = traceConfigurationMRU;
        this.userKeyService = userKeyService;
    }

    @Override
    protected void start() {
        eventPublisher.register(this);
    }

    @Override
    protected void stop() {
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onGroupDeletedEvent(final GroupDeletedEvent groupDeletedEvent){
        // Groups are identified by name, not by an id.
        accessControls.deletePrincipal("group", groupDeletedEvent.getGroupName());
    }

    @EventListener
    public void onProjectDeletedEvent(final ProjectDeletedEvent projectDeletedEvent){
        // Stringified the same way as project ids in scoped entries, so the type "project" and
        // this id match those rows.
        final String projectId = projectDeletedEvent.getId().toString();
        accessControls.deleteObject("project", projectId);
        // Removes every key stored for the project, not just one setting.
        ObjectKeyValue.deleteObject(activeObjects, "project", projectId);
    }

    @EventListener
    public void onProjectRoleDeletedEvent(final ProjectRoleDeletedEvent projectRoleDeletedEvent){
        // Project roles are matched by their id as a string.
        accessControls.deletePrincipal("project-role", projectRoleDeletedEvent.getProjectRole().getId().toString());
    }

    @EventListener
    public void onUserDeletedEvent(final UserDeletedEvent userDeletedEvent){

        // Nothing to clean up when no key is known for the deleted user.
        final String userKey = userKeyService.getKeyForUsername( userDeletedEvent.getUsername() );
        // A null key also skips the MRU and created-configuration cleanup below.
        if ( userKey == null ) return;

        accessControls.deletePrincipal("user", userKey);
        // Uses the user key as object id, matching user scoped entries such as the quick list's.
        ObjectKeyValue.deleteObject(activeObjects, "user", userKey);

        // Cleanup MRU
        traceConfigurationMRU.deleteAllForUser(userKey);

        // Cleanup "Created by me" trace configurations
        traceConfigurations.eraseCreatedByThisUser(userKey);

    }

}
