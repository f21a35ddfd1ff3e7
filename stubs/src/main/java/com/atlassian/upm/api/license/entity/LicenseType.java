// Host stand-in: kinds of Marketplace licence.
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
    ACADEMIC,
    COMMERCIAL,
    DEMONSTRATION,
    NON_PROFIT,
    OPEN_SOURCE,
    TESTING
}
