// Host stand-in: the message telling administrators to re-index.
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

public interface ReindexMessageManager {
    void pushMessage(ApplicationUser user, String i18nTask);
}
