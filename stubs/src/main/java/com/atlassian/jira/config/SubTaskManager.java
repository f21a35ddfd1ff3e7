// Host stand-in: whether sub-tasks are on.
package com.atlassian.jira.config;

public interface SubTaskManager {
    boolean isSubTasksEnabled();
}
