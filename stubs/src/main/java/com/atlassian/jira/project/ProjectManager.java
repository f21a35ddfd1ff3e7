// Host stand-in: the projects.
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager {
    Project getProjectObj(Long id);

    Project getProjectObjByKey(String projectKey);

    Project getProjectObjByName(String projectName);

    List<Project> getProjectObjects();

    List<Project> getProjects();
}
