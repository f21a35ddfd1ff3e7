// Host stand-in: a Marketplace licence of the add-on.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import java.time.ZonedDateTime;
import java.util.Optional;

public interface PluginLicense {
    LicenseType getLicenseType();

    Optional<ZonedDateTime> getMaintenanceExpiryZonedDate();

    Organization getOrganization();

    ZonedDateTime getPurchaseZonedDate();

    Option<String> getSupportEntitlementNumber();

    boolean isValid();
}
