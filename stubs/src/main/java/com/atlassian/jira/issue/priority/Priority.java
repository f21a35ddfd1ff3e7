// Host stand-in: an issue priority.
package com.atlassian.jira.issue.priority;

import com.atlassian.jira.util.I18nHelper;

public interface Priority {
    String getId();

    String getName();

    String getIconUrl();

    String getNameTranslation(I18nHelper i18n);
}
