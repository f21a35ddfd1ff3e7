// Host stand-in: a project.
package com.atlassian.jira.project;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.user.ApplicationUser;
import java.util.Collection;

public interface Project {
    Long getId();

    String getKey();

    String getName();

    ApplicationUser getProjectLead();

    Collection<ProjectComponent> getComponents();
}
