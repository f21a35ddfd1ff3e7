package vivid.trace.license;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import io.vavr.collection.HashSet;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import vivid.lib.I18n;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageFormat;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE17LicenseInvalid;
import vivid.license.LicenseType;
import vivid.license.Licensing;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;
import vivid.trace.jira.lib.Jira;

/**
 * Manages add-on licensing for this specific add-on.
 */
@Named
public class AddOnLicensing {
    public static final String LICENSE_KEY = "license";

    private final AddOnConfiguration addOnConfiguration;
    private final ApplicationProperties applicationProperties;
    private final Factory f;
    private final JiraLicenseService jiraLicenseService;
    private final PluginLicenseManager pluginLicenseManager;

    @Inject
    public AddOnLicensing(AddOnConfiguration addOnConfiguration, @ComponentImport ApplicationProperties applicationProperties, Factory f, @ComponentImport JiraLicenseService jiraLicenseService, @ComponentImport PluginLicenseManager pluginLicenseManager) {
        this.addOnConfiguration = addOnConfiguration;
        this.applicationProperties = applicationProperties;
        this.f = f;
        this.jiraLicenseService = jiraLicenseService;
        // Only the plugin license manager is checked here, so a null one fails at construction
        // rather than at the first lookup.
        this.pluginLicenseManager = Objects.requireNonNull(pluginLicenseManager);
    }

    /**
     * Get add-on license.
     * <p>
     * Checks for a license issued by Vivid, then checks for a license issued by Atlassian. If both licenses are present, the issued-by-Vivid license takes precedence.
     * <p>
     * Atlassian issued licenses are obtained from the Atlassian Plugin License Manager.
     */
    public Option<License> getActiveLicense(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        // A Vivid-issued key takes precedence, so the plugin license manager is consulted only
        // when no such key is stored.
        final Option<VividIssuedLicense> vividIssuedLicense = getVividIssuedLicense(i18nResolverAdapterOption);
        if (vividIssuedLicense.isDefined()) {
            return Option.of(vividIssuedLicense.get());
        }
        // This is the plugin license manager's own Option type, not the vavr one, so it is
        // unwrapped by hand.
        final com.atlassian.upm.api.util.Option<PluginLicense> atlassianIssuedLicense = pluginLicenseManager.getLicense();
        if (atlassianIssuedLicense.isDefined()) {
            return Option.of(new AtlassianMarketplaceLicense(applicationProperties, atlassianIssuedLicense.get()));
        }
        return Option.none();
    }

    private Option<VividIssuedLicense> getVividIssuedLicense(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        final Option<String> rawLicenseKey = addOnConfiguration.getVividIssuedLicense();
        if (rawLicenseKey.isDefined()) {
            final String r = rawLicenseKey.get();
            // the stored license key is parsed again on every lookup
            return Option.of(VividIssuedLicense.fromRawLicenseKey(r, jiraActiveUserTier(), i18nResolverAdapterOption, VividIssuedLicense.vividIssuedLicenseFactory).get());
        }
        return Option.none();
    }

    /**
     * False when there is no active license at all, not only when the license says it is invalid.
     */
    public boolean isAddOnLicenseValid(Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        final Option<? extends License> licenseOptional = getActiveLicense(i18nResolverAdapterOption);
        return licenseOptional.isDefined() && licenseOptional.get().isValid();
    }

    // Jira applications whose user limits count toward the user tier
    private static final HashSet<ApplicationKey> KNOWN_JIRA_APPLICATION_KEYS = HashSet.of(ApplicationKeys.CORE, ApplicationKeys.SERVICE_DESK, ApplicationKeys.SOFTWARE);

    public static final int UNLIMITED_USERS = Integer.MAX_VALUE;

    /**
     * Max purchased Jira users.
     * <p>
     * The largest user limit among the licensed known Jira applications, or {@link #UNLIMITED_USERS} if any of them is unlimited.
     *
     * @return Empty if no known Jira application is licensed.
     */
    public Option<Integer> jiraActiveUserTier() {
        // Example: Core at 25 users and Software at 100 gives 100. Core at 25 and Service Desk
        // unlimited gives UNLIMITED_USERS. With no licenses, or only unknown applications, the
        // result stays empty.
        Option<Integer> maxUserLimit = Option.none();
        for (LicenseDetails licenseDetails : jiraLicenseService.getLicenses()) {
            final LicensedApplications licensedApplications = licenseDetails.getLicensedApplications();
            for (ApplicationKey applicationKey : licensedApplications.getKeys()) {
                if (KNOWN_JIRA_APPLICATION_KEYS.contains(applicationKey)) {
                    final int userLimit = licensedApplications.getUserLimit(applicationKey);
                    // -1 means unlimited users
                    if (userLimit == -1) {
                        // One unlimited application settles the tier, so the rest of the loop is
                        // skipped.
                        return Option.of(UNLIMITED_USERS);
                    }
                    // The 0 fallback only seeds the first comparison, so the first known limit is
                    // always taken as it is.
                    maxUserLimit = Option.of(Math.max(maxUserLimit.getOrElse(0), userLimit));
                }
            }
        }
        return maxUserLimit;
    }

    public void removeVividIssuedLicense() {
        addOnConfiguration.removeVividIssuedLicense();
    }

    /**
     * Set the issued-by-Vivid license.<br>
     * rawLicenseKey is stored in reformatted form, and only if it yields a license.
     *
     * @param rawLicenseKey Raw license key.
     * @return Either a valid license key or a problem, never null.
     */
    public Either<Message, VividIssuedLicense> setVividIssuedLicense(String rawLicenseKey, Option<I18n.ResolverAdapter> i18nResolverAdapterOptional) {
        // The key is parsed against the current Jira user tier.
        final Either<Message, VividIssuedLicense> eitherLicense = VividIssuedLicense.fromRawLicenseKey(rawLicenseKey, jiraActiveUserTier(), i18nResolverAdapterOptional, VividIssuedLicense.vividIssuedLicenseFactory);
        // On a Left nothing is written, and any previously stored key stays in place.
        if (eitherLicense.isRight()) {
            addOnConfiguration.setVividIssuedLicense(Licensing.reformatRawLicenseKey(rawLicenseKey));
        }
        return eitherLicense;
    }

    /**
     * A snapshot of the factory and the active license for one licensingStatus call. Every
     * provider therefore sees the same license.
     */
    private static class MyContext {
        private final Factory f;
        private final Option<License> licenseOptional;

        private MyContext(Factory f, Option<License> licenseOptional) {
            this.f = f;
            this.licenseOptional = licenseOptional;
        }
    }

    /**
     * Unlimited tiers show as "Unlimited" rather than as Integer.MAX_VALUE. An unknown license
     * type is shown as commercial.
     */
    private static String licenseCharacterization(Factory f, VividIssuedLicense license) {
        final Either<Message, Integer> eitherLicenseStatus = license.getJiraUserTier(f.i18nResolverAdapterOption);
        if(eitherLicenseStatus.isLeft()) {
            return "UNKNOWN LICENSE"; // shown instead of a characterization when the user tier can't be determined
        }
        else {
            final int users = eitherLicenseStatus.get();
            final String usersVisible = users == AddOnLicensing.UNLIMITED_USERS ? "Unlimited" : Integer.toString(users);
            final String licenseTypeVisible = I18n.getText(f.i18nResolverAdapterOption, license.getLicenseType().getOrElse(LicenseType.COMMERCIAL).i18nKey);
            return I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.add-on-licensing.details.type", usersVisible, licenseTypeVisible);
        }
    }

    /**
     * License details, put at {@link #LICENSE_KEY}.<br>
     * Details beyond the status messages are only given for an issued-by-Vivid license.
     */
    private static final Providers.Provider<MyContext> LICENSE_DETAILS_PROVIDER = new Providers.Provider<>() {
        @Override
        public String getKey() {
            return AddOnLicensing.LICENSE_KEY;
        }

        /**
         * Puts json interpolatable data at key. Never puts null into accumulator.
         * @param myContext Factory and active license.
         * @param accumulator Output paramater, where output is put.
         */
        @Override
        public void provideData(MyContext myContext, Map<String, Object> accumulator) {
            final Map<String, Object> details = new HashMap<>();
            // Only a Vivid-issued license carries the extra detail fields. Other licenses get
            // status messages only.
            if (myContext.licenseOptional.isDefined() && myContext.licenseOptional.get() instanceof VividIssuedLicense) {
                final VividIssuedLicense license = (VividIssuedLicense) myContext.licenseOptional.get();
                details.put("supplier", license.getIssuer(myContext.f.i18nResolverAdapterOption));
                details.put("organization", license.getOrganization());
                details.put("purchase-date", Jira.formatDateForLoggedInUser(license.getIssueDate(), myContext.f.dateTimeFormatterFactory));
                // is optional
                Option<String> supportEntitlementNumber = license.getSupportEntitlementNumber();
                if (supportEntitlementNumber.isDefined()) {
                    details.put("support-entitlement-number", supportEntitlementNumber.get());
                }
                Option<LicenseType> licenseType = license.getLicenseType();
                if (licenseType.isDefined()) {
                    details.put("license-type", licenseType.get());
                }
                final Option<String> rawLicenseKeyOptional = license.getRawLicenseKeyOptional();
                if (rawLicenseKeyOptional.isDefined()) {
                    details.put("raw-license-key", rawLicenseKeyOptional.get());
                }
                details.put("characterization", licenseCharacterization(myContext.f, license));
                // Messages are put as an iterator, not as a MessageSet.
                details.put("status-messages", license.getStatusMessages(myContext.f.i18nResolverAdapterOption, myContext.f.dateTimeFormatterFactory, myContext.f.addOnInformation).iterator());
            }
            else if (myContext.licenseOptional.isDefined()) {
                details.put("status-messages", myContext.licenseOptional.get().getStatusMessages(myContext.f.i18nResolverAdapterOption, myContext.f.dateTimeFormatterFactory, myContext.f.addOnInformation).iterator());
            }
            else {
                // With no license, the details still hold one informational message, so
                // "status-messages" is always present.
                details.put("status-messages", MessageSet.of(Message.of(MessageType.INFO, I18n.getText(myContext.f.i18nResolverAdapterOption, "vivid.trace.add-on-licensing.details.status.unlicensed"))).iterator());
            }
            accumulator.put(getKey(), details);
        }
    };

    /**
     * Summary message telling whether the active license is valid.
     */
    private static final Providers.Provider<MyContext> LICENSING_VALIDITY_MESSAGES = new Providers.Provider<>() {
        @Override
        public String getKey() {
            return "messages";
        }

        /**
         * Puts json interpolatable data at key. Never puts null into accumulator.
         * @param myContext Factory and active license.
         * @param accumulator Output paramater, where output is put.
         */
        @Override
        public void provideData(MyContext myContext, Map<String, Object> accumulator) {
            final MessageSet messages = new MessageSet();
            // No active license counts as invalid and yields the invalid-license message.
            final boolean isLicenseValid = myContext.licenseOptional.isDefined() && myContext.licenseOptional.get().isValid();
            messages.add(isLicenseValid
                    ? new Message.MessageBuilder(MessageType.INFO, I18n.getText(myContext.f.i18nResolverAdapterOption, "vivid.trace.add-on-licensing.summary.valid")).build()
                    : VTE17LicenseInvalid.message(myContext.f.i18nResolverAdapterOption, true, MessageFormat.PLAINTEXT, Option.none()));
            accumulator.put(getKey(), messages.iterator());
        }
    };

    /**
     * Both providers share MyContext, so the license is looked up once however many keys are
     * requested.
     */
    private static final Providers<MyContext> PROVIDERS = new Providers<>(Arrays.asList(LICENSING_VALIDITY_MESSAGES, LICENSE_DETAILS_PROVIDER));

    /**
     * Licensing status data for the requested keys.
     *
     * @param keys Which keys to return.
     * @return Data provided for the requested keys.
     */
    public Map<String, Object> licensingStatus(List<String> keys) {
        // The active license is resolved here, once per call, before any provider runs.
        final MyContext myContext = new MyContext(f, getActiveLicense(f.i18nResolverAdapterOption));
        return PROVIDERS.fulfill(keys, myContext);
    }

    private static final String VIVID_ISSUED_LICENSE_SUPPLIER_KEY = "supplier"; // key in map
    private static final String VIVID_ISSUED_LICENSE_ORGANIZATION_KEY = "organization"; // key in map
    private static final String VIVID_ISSUED_LICENSE_PURCHASE_KEY = "purchase-date"; // key in map
    private static final String VIVID_ISSUED_LICENSE_SUPPORT_ENTITLEMENT_NUMBER_KEY = "support-entitlement-number"; // key in map
    private static final String VIVID_ISSUED_LICENSE_LICENSE_TYPE_KEY = "license-type"; // key in map
    private static final String VIVID_ISSUED_LICENSE_RAW_LICENSE_KEY_KEY = "raw-license-key"; // key in map
    private static final String VIVID_ISSUED_LICENSE_CHARACTERIZATION_KEY = "characterization"; // key in map
    private static final String VIVID_ISSUED_LICENSE_STATUS_MESSAGES_KEY = "status-messages"; // key in map
}
