// Host stand-in: the management state of a configuration item such as a custom field.
package com.atlassian.jira.config.managedconfiguration;

public final class ManagedConfigurationItem {
    private final String itemId;
    private final boolean managed;
    private final ConfigurationItemAccessLevel configurationItemAccessLevel;
    private final String descriptionI18nKey;

    public ManagedConfigurationItem(String itemId, boolean managed,
            ConfigurationItemAccessLevel configurationItemAccessLevel, String descriptionI18nKey) {
        this.itemId = itemId;
        this.managed = managed;
        this.configurationItemAccessLevel = configurationItemAccessLevel;
        this.descriptionI18nKey = descriptionI18nKey;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isManaged() {
        return managed;
    }

    public ConfigurationItemAccessLevel getConfigurationItemAccessLevel() {
        return configurationItemAccessLevel;
    }

    public String getDescriptionI18nKey() {
        return descriptionI18nKey;
    }
}
