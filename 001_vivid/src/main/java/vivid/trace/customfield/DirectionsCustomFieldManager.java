/*
 * Checks and repairs the VTDirections calculated custom field. idempotentCreateAndLockCustomField
 * refreshes the field manager and returns if isCustomFieldConfigurationValid passes. Otherwise it
 * creates the field, or removes it and creates it again. A new field is marked as a managed item
 * at the LOCKED access level, and a reindex message is pushed. Access levels are updated only when
 * they differ from the wanted level, so repeated runs send no redundant updates.
 */
package vivid.trace.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemBuilder;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collections;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.I18n;

import static vivid.trace.customfield.DirectionsCFType.DIRECTIONS_CUSTOM_FIELD_NAME;

@Named
public class DirectionsCustomFieldManager
{
    private static final Logger log = LoggerFactory.getLogger(DirectionsCustomFieldManager.class);

    /**
     * Complete plugin-qualified key that the field's CustomFieldType key must equal, and the key
     * used to fetch the type at creation.
     */
    private static final String CUSTOM_FIELD_TYPE_KEY = "vivid.trace:VTDirections-custom-field-type";
    /**
     * Compared with the searcher descriptor's own module key. That key has no "vivid.trace:"
     * prefix, unlike the complete key createCustomField uses to look the searcher up.
     */
    private static final String CUSTOM_FIELD_SEARCHER_KEY = "VTDirections-custom-field-searcher";

    private final CustomFieldManager customFieldManager;
    /**
     * Adapter over I18nResolver.getText, used for the field description and the reindex message.
     */
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;
    private final ManagedConfigurationItemService managedConfigurationItemService;
    private final ReindexMessageManager reindexMessageManager;

    @Inject
    public DirectionsCustomFieldManager
        (
            @ComponentImport final CustomFieldManager customFieldManager,
            @ComponentImport final I18nResolver i18nResolver,
            @ComponentImport final ManagedConfigurationItemService managedConfigurationItemService,
            @ComponentImport final ReindexMessageManager reindexMessageManager
        )
    {
        this.customFieldManager = Objects.requireNonNull(customFieldManager);
        Objects.requireNonNull(i18nResolver);
        this.i18nResolverAdapterOption = Option.of(i18nResolver::getText);
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.reindexMessageManager = Objects.requireNonNull(reindexMessageManager);
    }

    /**
     * Returns null at the first missing link in the chain, so the equals test in validation fails
     * instead of throwing.
     */
    private String getCustomFieldTypeKey(final CustomField field)
    {
        if (field == null) return null;

        final CustomFieldType customFieldType = field.getCustomFieldType();
        if (customFieldType == null) return null;

        return customFieldType.getKey();
    }

    /**
     * Same null-propagating lookup as above, going from the field to its searcher and then to the
     * searcher's descriptor.
     */
    private String getCustomFieldSearcherKey(final CustomField field)
    {
        if (field == null) return null;

        final CustomFieldSearcher customFieldSearcher = field.getCustomFieldSearcher();
        if (customFieldSearcher == null) return null;

        final CustomFieldSearcherModuleDescriptor descriptor = customFieldSearcher.getDescriptor();
        if (descriptor == null) return null;

        return descriptor.getKey();
    }

    /**
     * Checks in a fixed order: existence, type key, searcher key, all issue types, global context,
     * then enabled. Only the first failure is logged. A missing field returns false with no error
     * log, since creating it is the normal first-run path.
     */
    public boolean isCustomFieldConfigurationValid()
    {
        log.debug("Verifying custom field '{}'", DIRECTIONS_CUSTOM_FIELD_NAME);
        final CustomField field = DirectionsCFType.getCustomField(customFieldManager);

        boolean valid = true;
        if (field == null)
            valid = false;
        else if (!CUSTOM_FIELD_TYPE_KEY.equals(getCustomFieldTypeKey(field)))
        {
            // Reads the type again only to name it in the log, and falls back to "(UNKNOWN)" when
            // it is null.
            String key = "(UNKNOWN)";
            final CustomFieldType cft = field.getCustomFieldType();
            if (cft != null)
                key = cft.getKey();

            log.error("Custom field {}'s type must be '{}' but is actually '{}'", DIRECTIONS_CUSTOM_FIELD_NAME, CUSTOM_FIELD_TYPE_KEY, key);
            valid = false;
        }
        else if (!CUSTOM_FIELD_SEARCHER_KEY.equals(getCustomFieldSearcherKey(field)))
        {
            // Looks the searcher key up again for the log, with the same "(UNKNOWN)" fallback for
            // a missing searcher or descriptor.
            String key = "(UNKNOWN)";
            final CustomFieldSearcher cfs = field.getCustomFieldSearcher();
            if (cfs != null)
            {
                final CustomFieldSearcherModuleDescriptor d = cfs.getDescriptor();
                if (d != null)
                    key = d.getKey();
            }

            log.error("Custom field {}'s field searcher must be '{}' but is actually '{}'", DIRECTIONS_CUSTOM_FIELD_NAME, CUSTOM_FIELD_SEARCHER_KEY, key);
            valid = false;
        }
        else if (!field.isAllIssueTypes())
        {
            log.error("Custom field {} must be available to all issue types but is not", DIRECTIONS_CUSTOM_FIELD_NAME);
            valid = false;
        }
        else if (!field.isGlobal())
        {
            log.error("Custom field {} must be global but is not", DIRECTIONS_CUSTOM_FIELD_NAME);
            valid = false;
        }
        else if (!field.isEnabled())
        {
            log.error("Custom field {} must be enabled but is not", DIRECTIONS_CUSTOM_FIELD_NAME);
            valid = false;
        }

        return valid;
    }

    /**
     * createVerb only fills in the log message. Any failure here is logged and swallowed, so the
     * caller never sees an exception from creation.
     */
    private void createCustomField(final String createVerb)
    {
        try
        {
            // Creates the field in the global issue context with a single null issue-type entry,
            // which Jira reads as all issue types. This matches the isAllIssueTypes and isGlobal
            // checks.
            final CustomField field = customFieldManager.createCustomField
                (DIRECTIONS_CUSTOM_FIELD_NAME,
                I18n.getText(i18nResolverAdapterOption, "vivid.trace.custom-field.description"),
                customFieldManager.getCustomFieldType(CUSTOM_FIELD_TYPE_KEY),
                customFieldManager.getCustomFieldSearcher("vivid.trace:VTDirections-custom-field-searcher"),
                Collections.singletonList(GlobalIssueContext.getInstance()),
                Collections.singletonList(null));
            // Locks the new field so it cannot be edited through the Jira UI.
            idempotentSetCustomFieldAccessLevel(field, ConfigurationItemAccessLevel.LOCKED);

            // Asks administrators to reindex, since values of a calculated field on existing
            // issues are not yet in the index.
            reindexMessageManager.pushMessage
                (
                    null,
                    I18n.getText(i18nResolverAdapterOption, "vivid.trace.custom-field.reindex-message")
                );
            log.warn("{} custom field {}; A re-index must be performed before Vivid Trace will operate properly.",
                createVerb, DIRECTIONS_CUSTOM_FIELD_NAME);
        }
        catch (final Exception e)
        {
            // If creation failed partway and the field exists, it is set to SYS_ADMIN access
            // rather than left at a locked level, so system administrators can still change or
            // remove it.
            log.warn("Encountered exception while attempting to create custom field '" + DIRECTIONS_CUSTOM_FIELD_NAME + "'", e);
            final CustomField field = DirectionsCFType.getCustomField(customFieldManager);
            if (field != null)
                idempotentSetCustomFieldAccessLevel(field, ConfigurationItemAccessLevel.SYS_ADMIN);
        }
    }

    /**
     * refresh runs first so the name lookup and checks below see the current field configuration,
     * not cached state.
     */
    public void idempotentCreateAndLockCustomField()
    {
        customFieldManager.refresh();

        if (isCustomFieldConfigurationValid())
            return;

        final CustomField field = DirectionsCFType.getCustomField(customFieldManager);
        if (field == null)
            createCustomField("Created");
        else
        {
            try
            {
                // Lowers the access level from the LOCKED level that an earlier creation may have
                // set, before the field is removed and created again.
                idempotentSetCustomFieldAccessLevel(field, ConfigurationItemAccessLevel.SYS_ADMIN);
                customFieldManager.removeCustomField(field);
                createCustomField("Recreated");
            }
            catch (final RemoveException e)
            {
                // Only RemoveException is caught here, because createCustomField handles its own
                // failures. The invalid field stays in place at SYS_ADMIN access.
                log.error("Could not remove custom field {} while trying to recreate it", DIRECTIONS_CUSTOM_FIELD_NAME);
            }
        }
    }

    /**
     * Reads the field's managed item and builds an update only when the current access level
     * differs. The update also marks the item as managed and sets its description key.
     */
    private void idempotentSetCustomFieldAccessLevel
        (
            final CustomField field,
            final ConfigurationItemAccessLevel desiredAccessLevel
        )
    {
        final ManagedConfigurationItem item = managedConfigurationItemService.getManagedCustomField(field);
        if (item.getConfigurationItemAccessLevel() != desiredAccessLevel)
        {
            final ManagedConfigurationItem update = ManagedConfigurationItemBuilder.builder(item)
                .setManaged(true)
                .setConfigurationItemAccessLevel(desiredAccessLevel)
                .setDescriptionI18nKey("vivid.trace.custom-field.managed-description")
                .build();

            final ServiceOutcome<ManagedConfigurationItem> o =
                managedConfigurationItemService.updateManagedConfigurationItem(update);

            // Errors from the update are logged as a warning and not thrown, so callers continue
            // as if it succeeded.
            if (o.getErrorCollection().hasAnyErrors())
                log.warn("Could not set access level for custom field '{}' to {} using ManagedConfigurationItemService: {}",
                    DIRECTIONS_CUSTOM_FIELD_NAME, desiredAccessLevel.toString(), o.getErrorCollection().toString());
        }
    }
}
