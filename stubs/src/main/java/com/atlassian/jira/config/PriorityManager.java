// Host stand-in: the issue priorities.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.priority.Priority;
import java.util.List;

public interface PriorityManager {
    List<Priority> getPriorities();
}
