// Host stand-in: a project role.
package com.atlassian.jira.security.roles;

public interface ProjectRole {
    Long getId();

    String getName();
}
