// Host stand-in: translates i18n keys for a user's locale.
package com.atlassian.jira.util;

import java.util.Locale;

public interface I18nHelper {
    Locale getLocale();

    String getText(String key);

    String getText(String key, Object... parameters);

    interface BeanFactory {
        I18nHelper getInstance(Locale locale);
    }
}
