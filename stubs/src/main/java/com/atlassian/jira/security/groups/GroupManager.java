// Host stand-in: the groups and their members.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;
import java.util.Collection;

public interface GroupManager {
    Collection<Group> getAllGroups();

    Group getGroup(String groupName);

    boolean isUserInGroup(ApplicationUser user, Group group);

    boolean isUserInGroup(ApplicationUser user, String groupName);
}
