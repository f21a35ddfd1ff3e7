// Host stand-in: the users.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;
import java.util.Collection;

public interface UserManager {
    Collection<ApplicationUser> getAllApplicationUsers();

    ApplicationUser getUserByKey(String userKey);

    ApplicationUser getUserByName(String userName);
}
