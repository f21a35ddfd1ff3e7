// Host stand-in: the project a user last visited.
package com.atlassian.jira.user;

import com.atlassian.jira.project.Project;

public interface UserProjectHistoryManager {
    Project getCurrentProject(int permission, ApplicationUser user);
}
