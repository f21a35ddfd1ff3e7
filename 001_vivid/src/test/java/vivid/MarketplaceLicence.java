/*
 * Provides a fixed, valid commercial plugin licence as a record, so tests can install a paid
 * licence in the host's licence manager and later remove it. The record components double as the
 * getLicenseType and isValid accessors that the licence interface asks for. The other accessors
 * shown answer constant values.
 */
package vivid;

import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.Organization;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.time.ZonedDateTime;
import java.util.Optional;

/** A Marketplace licence, as test code alone may hand the licence manager stand-in. */
public record MarketplaceLicence(LicenseType getLicenseType, boolean isValid) implements PluginLicense {

    /**
     * ItemFieldsTest installs this before it reads item values, and sets the licence back to null
     * afterwards.
     */
    public static final MarketplaceLicence PAID = new MarketplaceLicence(LicenseType.COMMERCIAL, true);

    public Optional<ZonedDateTime> getMaintenanceExpiryZonedDate() {
        return Optional.empty();
    }

    public Organization getOrganization() {
        return () -> "Example Org";
    }

    public ZonedDateTime getPurchaseZonedDate() {
        return ZonedDateTime.parse("2025-01-02T00:00:00Z");
    }

    public com.atlassian.upm.api.util.Option<String> getSupportEntitlementNumber() {
        return com.atlassian.upm.api.util.Option.some("SEN-1");
    }
}
