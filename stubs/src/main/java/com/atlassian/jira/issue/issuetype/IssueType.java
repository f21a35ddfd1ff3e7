// Host stand-in: an issue type.
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.util.I18nHelper;

public interface IssueType {
    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getCompleteIconUrl();

    String getNameTranslation(I18nHelper i18n);
}
