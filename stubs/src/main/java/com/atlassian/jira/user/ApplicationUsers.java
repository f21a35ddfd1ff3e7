// Host stand-in: static user helpers; the host gives the user manager at start.
package com.atlassian.jira.user;

import com.atlassian.jira.user.util.UserManager;

public final class ApplicationUsers {
    private static UserManager userManager;

    private ApplicationUsers() {
    }

    public static void init(UserManager userManager) {
        ApplicationUsers.userManager = userManager;
    }

    public static String getKeyFor(ApplicationUser user) {
        return user != null ? user.getKey() : null;
    }

    public static ApplicationUser byKey(String key) {
        return key != null ? userManager.getUserByKey(key) : null;
    }
}
