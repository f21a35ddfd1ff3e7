// Host stand-in: the applications a host licence covers, with user limits.
package com.atlassian.jira.license;

import com.atlassian.application.api.ApplicationKey;
import java.util.Set;

public interface LicensedApplications {
    Set<ApplicationKey> getKeys();

    int getUserLimit(ApplicationKey key);
}
