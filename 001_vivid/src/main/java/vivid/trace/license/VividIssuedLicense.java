/*
 * Wraps a parsed LicenseV1 and decides whether it entitles this installation to run, producing
 * user-facing status messages along the way. fromRawLicenseKey parses the key, rejects licenses
 * whose product attribute is wrong, and builds the instance through a LicenseFactory. Validity is
 * recomputed on every call by checkStatus, which checks two things: the maintenance expiry against
 * the product release date, and the licensed user tier against the active user tier. isValid runs
 * that check silently. getStatusMessages runs it while collecting messages and then adds one
 * maintenance notice. The maintenance predicates all gate on isValid and read the clock through
 * the overridable now().
 */
package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;

import io.vavr.control.Either;
import io.vavr.control.Option;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import vivid.lib.I18n;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE21LicenseFormat;
import vivid.lib.messages.VTE22LicenseIncompatibleVersion;
import vivid.lib.messages.VTE23LicenseIncompatibleUsers;
import vivid.lib.messages.VTW14MaintenanceExpiration;
import vivid.license.LicenseType;
import vivid.license.LicenseV1;
import vivid.trace.components.AddOnInformation;
import vivid.trace.jira.gen.VividTraceForJiraProductIdentity;
import vivid.trace.jira.lib.Jira;

import static io.vavr.control.Either.left;
import static io.vavr.control.Either.right;
import static io.vavr.control.Option.none;
import static io.vavr.control.Option.of;
import static java.util.Objects.requireNonNull;
import static vivid.lib.messages.MessageType.INFO;

/**
 * All state is final and set at construction, so every answer below is derived afresh from the
 * same three values.
 */
public class VividIssuedLicense implements  License {

    /**
     * Values are stored as given with no null checks; instances normally come from a
     * LicenseFactory.
     */
    protected VividIssuedLicense(Option<String> rawLicenseKey, LicenseV1 licenseData, Option<Integer> jiraActiveUserTier) {
        this.rawLicenseKey = rawLicenseKey;
        this.licenseData = licenseData;
        this.jiraActiveUserTier = jiraActiveUserTier;
    }

    /**
     * Default factory for fromRawLicenseKey; passing a different LicenseFactory lets a caller
     * build a subclass, for example one that overrides now() or productReleaseDate().
     */
    static final LicenseFactory vividIssuedLicenseFactory =
            (Option<String> rawLicenseKey,
             LicenseV1 license,
             Option<Integer> jiraActiveUserTier) ->
                    new VividIssuedLicense(rawLicenseKey, license, jiraActiveUserTier);



    /**
     * Option so a license can be built without its key text; fromRawLicenseKey always supplies it.
     */
    private final Option<String> rawLicenseKey;
    private final LicenseV1 licenseData;
    /**
     * When none, the installation's user count is unknown and isPermissibleUserTier rejects the
     * license.
     */
    private final Option<Integer> jiraActiveUserTier;

    /**
     * The attribute under this key may be an Integer or a String; see jiraUserTier for the
     * accepted forms.
     */
    public static final String LICENSE_JIRA_USER_TIER_KEY = "jira-user-tier";
    public static final String LICENSE_JIRA_USER_TIER_UNLIMITED_VALUE = "unlimited";
    public static final String LICENSE_PRODUCT_KEY = "product";
    public static final String LICENSE_PRODUCT_VIVID_TRACE_VALUE = "vivid-trace";
    /**
     * Used on both sides of the expiry date: the nearly-expired window before it and the
     * recently-expired window after it.
     */
    public static final int MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS = 7;

    /**
     * Only parsing and the product check happen here; the user tier and maintenance date are not
     * checked until checkStatus, so a license with a malformed tier still constructs but is never
     * valid. A null key fails fast with NullPointerException.
     */
    public static final Either<Message, VividIssuedLicense> fromRawLicenseKey(
            String rawLicenseKey,
            Option<Integer> jiraActiveUserTier,
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            LicenseFactory licenseFactory) {
        requireNonNull(rawLicenseKey);

        Either<Message, LicenseV1> licenseOption =
                LicenseV1.fromRawLicenseKey(rawLicenseKey, i18nResolverAdapterOption);
        // The parser's message is passed through unchanged.
        if (licenseOption.isLeft()) {
            return left(licenseOption.getLeft());
        }

        LicenseV1 license = licenseOption.get();

        // A defined Option here means an error message, not a success value.
        Option<Message> vtpOption =
                vividTraceProduct(license, i18nResolverAdapterOption);
        if (vtpOption.isDefined()) {
            return left(vtpOption.get());
        }

        return right(
                licenseFactory.newLicense(
                        Option.of(rawLicenseKey),
                        license,
                        jiraActiveUserTier));
    }

    /**
     * Worked cases: Integer 250 gives 250; "250" gives 250; "Unlimited" in any case gives
     * Integer.MAX_VALUE; "abc", a missing attribute (null fails both instanceof tests) or any
     * other type gives a VTE21 message.
     */
    private static Either<Message, Integer> jiraUserTier(
            LicenseV1 license,
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        Object jiraUserTierRaw = license.getAttributes().get(LICENSE_JIRA_USER_TIER_KEY);
        if (jiraUserTierRaw instanceof Integer) {
            return right((Integer)jiraUserTierRaw);
        } else if (jiraUserTierRaw instanceof String) {
            String str = (String)jiraUserTierRaw;
            if (LICENSE_JIRA_USER_TIER_UNLIMITED_VALUE.equalsIgnoreCase(str)) {
                return right(Integer.MAX_VALUE);
            } else {
                try {
                    // A NumberFormatException from valueOf falls through to the shared error at
                    // the end.
                    return right(Integer.valueOf(str));
                } catch (Exception e) {
                    // allow the default error message to take over
                }
            }
        }
        return left(VTE21LicenseFormat.message(
                i18nResolverAdapterOption,
                "Jira user tier information is either missing or malformed"));
    }

    /**
     * Returns none on success and a message on failure, the reverse of the usual Option sense. A
     * missing attribute is null and fails the instanceof test.
     */
    private static Option<Message> vividTraceProduct(
            LicenseV1 license, Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        Object product = license.getAttributes().get(LICENSE_PRODUCT_KEY);
        if (product instanceof String
                && "vivid-trace".equalsIgnoreCase(product.toString())) {
            return none();
        } else {
            return of(VTE21LicenseFormat.message(
                    i18nResolverAdapterOption,
                    "Product information is either missing or malformed"));
        }
    }

    @Override
    public DateTime getIssueDate() {
        return licenseData.getIssueDate();
    }

    /**
     * The resolver argument is not used; the issuer text comes straight from the license data.
     */
    @Override
    public String getIssuer(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        return licenseData.getIssuer();
    }

    @Override
    public Option<LicenseType> getLicenseType() {
        return LicenseType.valueForLabel(licenseData.getLicenseType());
    }

    /**
     * Option.of yields none if the license data holds no date.
     */
    @Override
    public Option<DateTime> getMaintenanceExpiryDate() {
        return of(licenseData.getMaintenanceExpiryDate());
    }

    @Override
    public String getOrganization() {
        return licenseData.getOrganization();
    }

    @Override
    public Option<String> getRawLicenseKeyOptional() {
        return rawLicenseKey;
    }

    @Override
    public Option<String> getSupportEntitlementNumber() {
        return of(licenseData.getVsen());
    }

    /**
     * Returns true only when both checks pass. Messages are added only when a message set is
     * supplied, and the formatter factory and add-on information are used only in that case, which
     * is why isValid can pass null for them. When both checks fail, both messages are added.
     */
    private boolean checkStatus(
            Option<MessageSet> messageSetOptional,
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            DateTimeFormatterFactory dateTimeFormatterFactory,
            AddOnInformation addOnInformation) {

        DateTime maintenanceExpiryDate = licenseData.getMaintenanceExpiryDate();
        // Example: with the product released on day R, an expiry on R or later passes, while an
        // expiry one instant before R fails. Maintenance must cover the release being run.
        boolean isWithinMaintenanceWindow =
                !maintenanceExpiryDate.isBefore(productReleaseDate().toInstant());

        if (!isWithinMaintenanceWindow && messageSetOptional.isDefined()) {
            String formattedMaintenanceExpiryDate =
                    Jira.formatDateForLoggedInUser(maintenanceExpiryDate, dateTimeFormatterFactory);
            String formattedProductReleaseDate =
                    Jira.formatDateForLoggedInUser(productReleaseDate(), dateTimeFormatterFactory);

            messageSetOptional.get().add(
                    VTE22LicenseIncompatibleVersion.message(
                            i18nResolverAdapterOption,
                            I18n.getText(
                                    i18nResolverAdapterOption,
                                    "vivid.trace.add-on-licensing.details.status.contrast-dates",
                                    addOnInformation.getAddOnVersion(),
                                    formattedProductReleaseDate,
                                    formattedMaintenanceExpiryDate)));
        }

        Either<Message, Integer> vtLicenseJiraUserTierEither =
                jiraUserTier(licenseData, i18nResolverAdapterOption);

        // A malformed tier stops here, after any maintenance message has already been added.
        if (vtLicenseJiraUserTierEither.isLeft()) {
            if (messageSetOptional.isDefined()) {
                messageSetOptional.get().add(vtLicenseJiraUserTierEither.getLeft());
            }
            return false;
        }

        int vtLicenseJiraUserTier = vtLicenseJiraUserTierEither.get();

        // an unknown active user tier never satisfies the license
        boolean isUserTierSatisfied =
                isPermissibleUserTier(
                        vtLicenseJiraUserTier,
                        jiraActiveUserTier,
                        licenseData);

        if (!isUserTierSatisfied && messageSetOptional.isDefined()) {
            messageSetOptional.get().add(
                    VTE23LicenseIncompatibleUsers.message(
                            i18nResolverAdapterOption,
                            I18n.getText(i18nResolverAdapterOption,
                                    "vivid.trace.add-on-licensing.details.status.contrast-users",
                                    userTierAsString(vtLicenseJiraUserTier, i18nResolverAdapterOption),
                                    userTierAsString(jiraActiveUserTier.get(), i18nResolverAdapterOption))));
        }

        // A license whose maintenance has lapsed can still be valid if it covered this release;
        // getStatusMessages then reports it as expired.
        return isWithinMaintenanceWindow && isUserTierSatisfied;
    }

    /**
     * Integer.MAX_VALUE, the value stored for "unlimited", is shown as the localized phrase; any
     * other tier is shown in decimal.
     */
    private static String userTierAsString(
            int userTier, Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {

        return userTier == Integer.MAX_VALUE ?
                I18n.getText(i18nResolverAdapterOption, "vivid.phrase.unlimited") : String.valueOf(userTier);
    }

    /**
     * Example: with a tier of 50, an active count of 50 passes and 51 fails. With an unlimited
     * tier, any known count passes.
     */
    private static boolean isPermissibleUserTier(
            int vtLicenseJiraUserTier, Option<Integer> jiraActiveUserLimit, LicenseV1 licenseData) {
        if (!jiraActiveUserLimit.isDefined()) {
            return false;
        }

        return jiraActiveUserLimit.get() <= vtLicenseJiraUserTier;
    }

    /**
     * An invalid license yields only the error messages from checkStatus. A valid one yields
     * exactly one additional maintenance message: either an INFO or a VTW14 variant.
     */
    @Override
    public MessageSet getStatusMessages(
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            DateTimeFormatterFactory dateTimeFormatterFactory,
            AddOnInformation addOnInformation) {
        MessageSet messages = new MessageSet();

        boolean isValid = checkStatus(
                of(messages),
                i18nResolverAdapterOption, dateTimeFormatterFactory,
                addOnInformation);

        if (!isValid) {
            return messages;
        }

        // INFO is reported only while maintenance is active and more than seven days remain, since
        // the nearly-expired window begins seven days before expiry.
        if (isMaintenanceActive() && !isMaintenanceNearlyExpired()) {
            messages.add(
                    new Message.MessageBuilder(INFO,
                            I18n.getText(
                                    i18nResolverAdapterOption,
                                    "vivid.trace.add-on-licensing.details.status.active-maintenance"))
                            .addDetail(
                                    "supplementary-message",
                                    I18n.getText(
                                            i18nResolverAdapterOption,
                                            "vivid.trace.add-on-licensing.details.type.maintenance",
                                            Jira.formatDateForLoggedInUser(
                                                    licenseData.getMaintenanceExpiryDate(),
                                                    dateTimeFormatterFactory)))
                            .build());
        } else {
            // Nearly expired is tested first because its window overlaps the active period. With
            // expiry on day D: at D-3 the variant is NEARLY_EXPIRED, at D+4 it is
            // RECENTLY_EXPIRED, and at D+10 it is EXPIRED.
            VTW14MaintenanceExpiration.Variant type =
                    isMaintenanceNearlyExpired() ?
                            VTW14MaintenanceExpiration.Variant.NEARLY_EXPIRED :
                            isMaintenanceRecentlyExpired() ?
                                    VTW14MaintenanceExpiration.Variant.RECENTLY_EXPIRED :
                                    VTW14MaintenanceExpiration.Variant.EXPIRED;
            messages.add(
                    VTW14MaintenanceExpiration.message(
                            i18nResolverAdapterOption,
                            licenseData.getMaintenanceExpiryDate(),
                            type,
                            dateTimeFormatterFactory,
                            this));
        }

        return messages;
    }

    /**
     * Active until one full day after the expiry instant. With expiry at the start of day D, it is
     * still active at the end of D and inactive from D+1.
     */
    public boolean isMaintenanceActive() {
        return isValid() && licenseData.getMaintenanceExpiryDate().plusDays(1).isAfter(now());
    }

    /**
     * Joda intervals include the start and exclude the end, so this covers [D-7, D+1). Each call
     * reruns the full validity check.
     */
    boolean isMaintenanceNearlyExpired() {
        if (!isValid()) {
            return false;
        }
        final Interval nearlyExpiredInterval =
                new Interval(
                        licenseData.getMaintenanceExpiryDate().minusDays(MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS),
                        licenseData.getMaintenanceExpiryDate().plusDays(1));
        final DateTime now = now();
        return nearlyExpiredInterval.contains(now);
    }

    /**
     * Covers [D+1, D+8). It starts exactly where the nearly-expired window ends, so the two never
     * overlap.
     */
    boolean isMaintenanceRecentlyExpired() {
        if (!isValid()) {
            return false;
        }
        final Interval recentlyExpiredInterval =
                new Interval(
                        licenseData.getMaintenanceExpiryDate().plusDays(1),
                        licenseData.getMaintenanceExpiryDate().plusDays(MAINTENANCE_EXPIRY_NOTICE_WINDOW_IN_DAYS + 1));
        final DateTime now = now();
        return recentlyExpiredInterval.contains(now);
    }

    @Override
    public boolean isValid() {
        // The null arguments are never reached, because no message set is supplied.
        return checkStatus(none(), null, null, null);
    }

    /**
     * The single clock source for every maintenance predicate; overriding it shifts all of them
     * together.
     */
    public DateTime now() {
        return DateTime.now();
    }

    /**
     * Overridable so the release date compared in checkStatus can be changed without touching the
     * generated identity class.
     */
    protected DateTime productReleaseDate() {
        return VividTraceForJiraProductIdentity.RELEASE_DATE;
    }

    /**
     * Exposes the same parsing checkStatus uses, so callers see the same value or error message.
     */
    public Either<Message, Integer> getJiraUserTier(
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        return jiraUserTier(licenseData, i18nResolverAdapterOption);
    }
}
