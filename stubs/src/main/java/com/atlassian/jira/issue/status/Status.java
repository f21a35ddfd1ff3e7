// Host stand-in: an issue status.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.util.I18nHelper;

public interface Status {
    String getId();

    String getName();

    String getNameTranslation(I18nHelper i18n);
}
