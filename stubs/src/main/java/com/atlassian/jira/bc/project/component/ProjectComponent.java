// Host stand-in: a project component.
package com.atlassian.jira.bc.project.component;

import com.atlassian.jira.user.ApplicationUser;

public interface ProjectComponent {
    Long getId();

    String getName();

    Long getProjectId();

    ApplicationUser getComponentLead();

    boolean isArchived();

    boolean isDeleted();
}
