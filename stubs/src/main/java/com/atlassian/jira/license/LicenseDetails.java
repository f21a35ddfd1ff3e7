// Host stand-in: one host licence.
package com.atlassian.jira.license;

public interface LicenseDetails {
    LicensedApplications getLicensedApplications();
}
