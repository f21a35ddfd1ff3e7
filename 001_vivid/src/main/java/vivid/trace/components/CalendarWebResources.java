/*
 * Chooses the two calendar script resources to load for a user's locale. resourcesForLocale asks
 * the Jira calendar utility whether the locale's language has a translation. If it does, it
 * requests the language-specific script; otherwise it passes a null locale, which getLanguageCode
 * maps to the name 'unsupported'. Both paths also request the base Calendar.js script from a
 * module picked by the Jira version check.
 */
package vivid.trace.components;

import com.atlassian.jira.web.action.util.CalendarLanguageUtil;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class CalendarWebResources {
    private static final String OBSOLETE_HEBREW_LANGUAGE_CODE = "iw";
    private static final String CURRENT_HEBREW_LANGUAGE_CODE = "he";

    private final AddOnInformation addOnInformation;
    private final CalendarLanguageUtil calendarLanguageUtil;
    private final Factory f;

    @Inject
    public CalendarWebResources(
            final AddOnInformation addOnInformation,
            @ComponentImport final CalendarLanguageUtil calendarLanguageUtil,
            Factory f) {
        this.addOnInformation = addOnInformation;
        this.calendarLanguageUtil = calendarLanguageUtil;
        this.f = f;
    }

    /**
     * Converts the obsolete Hebrew language code to the current ISO 639-1 one.
     */
    private String getLanguageCode(Locale locale) {
        // A null locale is how resourcesForLocale selects the fallback, which produces the
        // resource name 'calendar-unsupported'.
        if (locale == null) {
            return "unsupported";
        }
        String languageCode = locale.getLanguage();
        // A locale that reports 'iw' becomes 'he', giving the resource 'calendar-he' with the
        // script 'calendar-he.js'.
        if (OBSOLETE_HEBREW_LANGUAGE_CODE.equals(languageCode)) {
            languageCode = CURRENT_HEBREW_LANGUAGE_CODE;
        }
        return languageCode;
    }

    private boolean hasTranslation(Locale locale) {
        return calendarLanguageUtil.hasTranslationForLanguage(getLanguageCode(locale));
    }

    private List<String> calendarResources(Locale locale) {
        String localeSpecificCalendarResource = "calendar-" + getLanguageCode(locale);
        // Jira versions before 7.4 take Calendar.js from the 'calendar' module and later ones take
        // it from 'calendar-lib'. The base script comes first in the list, ahead of the locale
        // script.
        return io.vavr.collection.List.of(
                f.getStaticPluginResourceUrl(
                        addOnInformation.isJiraVersion(VersionComparator.BEFORE, 7, 4)
                                ? "jira.webresources:calendar"
                                : "jira.webresources:calendar-lib",
                        "Calendar.js"),
                f.getStaticPluginResourceUrl(
                        "jira.webresources:" + localeSpecificCalendarResource,
                        localeSpecificCalendarResource + ".js"))
                .toJavaList();
    }

    // First we check if there is a Calendar translation for this locale, and if so, load a language-specific version.
    // Otherwise we fall back to the "unsupported" calendar resource.
    public List<String> resourcesForLocale(Locale locale) {
        return hasTranslation(locale) ? calendarResources(locale) : calendarResources(null);
    }
}
