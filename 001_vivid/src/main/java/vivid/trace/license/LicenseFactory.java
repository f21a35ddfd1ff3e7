package vivid.trace.license;

import io.vavr.control.Option;

import vivid.license.LicenseV1;

/**
 * Creates a {@link VividIssuedLicense} from a parsed license.
 */
interface LicenseFactory {
    /**
     * Passed to fromRawLicenseKey as VividIssuedLicense.vividIssuedLicenseFactory.
     */
    VividIssuedLicense newLicense(Option<String> rawLicenseKeyOptional, LicenseV1 license, Option<Integer> maxUsersOptional);
}
