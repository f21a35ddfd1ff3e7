// Host stand-in: event published when a project role is deleted.
package com.atlassian.jira.event.role;

import com.atlassian.jira.security.roles.ProjectRole;

public class ProjectRoleDeletedEvent {
    private final ProjectRole projectRole;

    public ProjectRoleDeletedEvent(ProjectRole projectRole) {
        this.projectRole = projectRole;
    }

    public ProjectRole getProjectRole() {
        return projectRole;
    }
}
