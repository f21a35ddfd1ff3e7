// Host stand-in: the locales the host offers.
package com.atlassian.jira.config;

import java.util.Locale;

public interface LocaleManager {
    Locale getLocale(String locale);
}
