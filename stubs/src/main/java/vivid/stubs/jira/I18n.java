// Host stand-in: i18n text from the add-on's properties file on the classpath; MessageFormat fills parameters, a missing key gives the key.
package vivid.stubs.jira;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class I18n implements I18nHelper, I18nResolver {
    private final String baseName;
    private final ClassLoader classLoader;
    private final Supplier<Locale> locale;

    /** The locale supplier gives a fixed locale, or that of the current user. */
    I18n(final String baseName, final ClassLoader classLoader, final Supplier<Locale> locale) {
        this.baseName = baseName;
        this.classLoader = classLoader;
        this.locale = locale;
    }

    @Override
    public Locale getLocale() {
        return locale.get();
    }

    @Override
    public String getText(final String key) {
        return text(getLocale(), key, null);
    }

    @Override
    public String getText(final String key, final Object... parameters) {
        return text(getLocale(), key, parameters);
    }

    @Override
    public String getText(final String key, final Serializable... arguments) {
        return text(getLocale(), key, arguments);
    }

    @Override
    public String getText(final Locale locale, final String key) {
        return text(locale, key, null);
    }

    private String text(final Locale locale, final String key, final Object[] parameters) {
        final String pattern;
        try {
            pattern = ResourceBundle.getBundle(baseName, locale, classLoader,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
        } catch (final MissingResourceException | NullPointerException e) {
            return key;
        }
        return parameters == null || parameters.length == 0 ? pattern : new MessageFormat(pattern, locale).format(parameters);
    }
}
