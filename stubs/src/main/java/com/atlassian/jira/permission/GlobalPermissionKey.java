// Host stand-in: the key of a global permission.
package com.atlassian.jira.permission;

public final class GlobalPermissionKey {
    /**
     * Jira's keys for these read ADMINISTER and SYSTEM_ADMIN instead.
     */
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("admin");
    public static final GlobalPermissionKey SYSTEM_ADMIN = new GlobalPermissionKey("sysadmin");

    private final String key;

    private GlobalPermissionKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
