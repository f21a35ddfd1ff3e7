// Host stand-in: resolves the add-on's i18n keys to text.
package com.atlassian.sal.api.message;

import java.io.Serializable;
import java.util.Locale;

public interface I18nResolver {
    String getText(String key, Serializable... arguments);

    String getText(Locale locale, String key);
}
