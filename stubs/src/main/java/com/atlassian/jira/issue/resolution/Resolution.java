// Host stand-in: an issue resolution.
package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.util.I18nHelper;

public interface Resolution {
    String getId();

    String getName();

    String getNameTranslation(I18nHelper i18n);
}
