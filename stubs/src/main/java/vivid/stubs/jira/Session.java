// Host stand-in: the signed-in user of the current request with their locale, time zone and date formats, and the host's settings, version and licence.
package vivid.stubs.jira;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.timezone.TimeZoneInfo;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import vivid.stubs.jira.Entities.User;

public class Session implements JiraAuthenticationContext, LocaleManager, DateTimeFormatterFactory, TimeZoneService,
        TimeTrackingConfiguration, BuildUtilsInfo, ApplicationProperties, JiraLicenseService, I18nHelper.BeanFactory {

    private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();
    private final Map<Locale, I18n> i18ns = new ConcurrentHashMap<>();
    private final Directory directory;
    private final String baseUrl;
    private final String i18nBaseName;
    private final ClassLoader classLoader;
    private final Locale defaultLocale;
    private final ZoneId defaultZone;
    private final int[] version;
    private final Map<String, String> properties;
    private final Map<ApplicationKey, Integer> licensedUsers = new HashMap<>();
    final I18n currentUserI18n;

    Session(final Data data, final Directory directory, final String baseUrl, final String i18nBaseName) {
        this.directory = directory;
        this.baseUrl = baseUrl;
        this.i18nBaseName = i18nBaseName;
        final ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        this.classLoader = tccl != null ? tccl : Session.class.getClassLoader();
        this.defaultLocale = data.locale() == null ? Locale.US : toLocale(data.locale());
        this.defaultZone = data.timeZone() == null ? ZoneId.systemDefault() : ZoneId.of(data.timeZone());
        this.version = Arrays.stream(data.version().split("\\.")).mapToInt(Integer::parseInt).toArray();
        this.properties = data.properties() == null ? Map.of() : data.properties();
        if (data.licences() != null) data.licences().forEach((k, n) -> licensedUsers.put(ApplicationKey.valueOf(k), n));
        this.currentUserI18n = new I18n(i18nBaseName, classLoader, this::getLocale);
    }

    // The signed-in user

    /** The start sets the signed-in user (or null) for each request, and clears it afterwards. */
    public void setLoggedInUser(final ApplicationUser user) {
        loggedInUser.set(user);
    }

    @Override
    public ApplicationUser getLoggedInUser() {
        return loggedInUser.get();
    }

    @Override
    public boolean isLoggedInUser() {
        return getLoggedInUser() != null;
    }

    private User known(final ApplicationUser user) {
        return user == null ? null : directory.getUserByName(user.getName());
    }

    @Override
    public Locale getLocale() {
        final User u = known(getLoggedInUser());
        return u == null || u.locale() == null ? defaultLocale : toLocale(u.locale());
    }

    @Override
    public I18nHelper getI18nHelper() {
        return getInstance(getLocale());
    }

    @Override
    public I18nHelper getInstance(final Locale locale) {
        return i18ns.computeIfAbsent(locale, l -> new I18n(i18nBaseName, classLoader, () -> l));
    }

    @Override
    public Locale getLocale(final String locale) {
        return locale == null || locale.isBlank() ? defaultLocale : toLocale(locale);
    }

    private static Locale toLocale(final String locale) {
        return Locale.forLanguageTag(locale.trim().replace('_', '-'));
    }

    // Time zones and dates

    @Override
    public TimeZoneInfo getDefaultTimeZoneInfo(final JiraServiceContext serviceContext) {
        final String id = defaultZone.getId();
        return () -> id;
    }

    @Override
    public TimeZoneInfo getUserTimeZoneInfo(final JiraServiceContext serviceContext) {
        final User u = known(serviceContext.getLoggedInApplicationUser());
        final String id = u == null || u.timeZone() == null ? defaultZone.getId() : u.timeZone();
        return () -> id;
    }

    @Override
    public DateTimeFormatter formatter() {
        return new Formatter(false, null);
    }

    /** Dates as dd/MMM/yy, date-times as dd/MMM/yy h:mm a, in the default or the signed-in user's zone and locale. */
    private final class Formatter implements DateTimeFormatter {
        private final boolean forUser;
        private final DateTimeStyle style;

        Formatter(final boolean forUser, final DateTimeStyle style) {
            this.forUser = forUser;
            this.style = style;
        }

        @Override
        public DateTimeFormatter forLoggedInUser() {
            return new Formatter(true, style);
        }

        @Override
        public DateTimeFormatter withStyle(final DateTimeStyle style) {
            return new Formatter(forUser, style);
        }

        @Override
        public String format(final Date date) {
            if (date == null) return null;
            final ZoneId zone = forUser ? ZoneId.of(getUserTimeZoneInfo(() -> getLoggedInUser()).getTimeZoneId()) : defaultZone;
            // Only DateTimeStyle.DATE has its own pattern here; every other style, such as TIME or
            // RELATIVE, gets the fixed date-time pattern, while Jira gives each style its own
            // configured format.
            return java.time.format.DateTimeFormatter
                    .ofPattern(style == DateTimeStyle.DATE ? "dd/MMM/yy" : "dd/MMM/yy h:mm a", forUser ? getLocale() : defaultLocale)
                    .withZone(zone).format(Instant.ofEpochMilli(date.getTime()));
        }
    }

    @Override
    public BigDecimal getHoursPerDay() {
        // Fixed at 8 here, while Jira takes hours per day from its time tracking settings, where 8
        // is only the default.
        return BigDecimal.valueOf(8);
    }

    @Override
    public BigDecimal getDaysPerWeek() {
        // Fixed at 5 here, while in Jira days per week is a time tracking setting with 5 as its
        // default.
        return BigDecimal.valueOf(5);
    }

    // The host's version, settings and licence

    @Override
    public int[] getVersionNumbers() {
        return version.clone();
    }

    @Override
    public String getBaseUrl(final UrlMode urlMode) {
        // The URL mode is ignored, so the full base URL always comes back, while SAL gives only
        // the context path for UrlMode.RELATIVE.
        return baseUrl;
    }

    @Override
    public String getPropertyValue(final String key) {
        return properties.get(key);
    }

    @Override
    public Iterable<LicenseDetails> getLicenses() {
        final LicensedApplications applications = new LicensedApplications() {
            @Override
            public Set<ApplicationKey> getKeys() {
                return Set.copyOf(licensedUsers.keySet());
            }

            @Override
            public int getUserLimit(final ApplicationKey key) {
                return licensedUsers.getOrDefault(key, 0);
            }
        };
        return licensedUsers.isEmpty() ? List.of() : List.<LicenseDetails>of(() -> applications);
    }
}
