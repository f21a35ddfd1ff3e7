// Host stand-in: who may edit a managed configuration item.
package com.atlassian.jira.config.managedconfiguration;

public enum ConfigurationItemAccessLevel {
    SYS_ADMIN,
    LOCKED
}
