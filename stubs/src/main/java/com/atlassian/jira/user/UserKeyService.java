// Host stand-in: maps user names to user keys.
package com.atlassian.jira.user;

public interface UserKeyService {
    String getKeyForUsername(String username);
}
