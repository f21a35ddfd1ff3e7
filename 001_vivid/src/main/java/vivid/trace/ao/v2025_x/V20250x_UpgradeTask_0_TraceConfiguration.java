/*
 * Upgrades every stored trace configuration by renaming top-level keys in its JSON text. upgrade
 * hands each TraceConfigurationAO entity from ActiveObjectz.pagedExecution to
 * upgradeConfiguration. upgradeConfiguration parses the stored string into a map, copies each
 * entry under its replacement key or its own key, and serialises the result. A successful result
 * is written back and saved. A read or write failure comes back as a Left message, which upgrade
 * logs, leaving that entity's stored configuration as it was.
 */
package vivid.trace.ao.v2025_x;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;
import vivid.trace.ao.TraceConfigurationAO;

/*
 * Renames the JSON keys of every stored trace configuration according to
 * TC_CONFIGURATION_KEY_REPLACEMENTS.
 */
public class V20250x_UpgradeTask_0_TraceConfiguration implements ActiveObjectsUpgradeTask {

    /**
     * Model version string that getModelVersion passes to ModelVersion.valueOf.
     */
    private static final String ACTIVE_OBJECTS_MODEL_VERSION_20250x0000 = "20250x0000";

    /**
     * Key name under which issue fields are stored before this upgrade;
     * TC_CONFIGURATION_KEY_REPLACEMENTS maps it to its new name.
     */
    private static final String ISSUE_FIELDS_JSON_KEY_2021_1 = "issueFieldsJson";

    @Override
    public ModelVersion getModelVersion () {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20250x0000);
    }

    @Override
    public void upgrade (final ModelVersion modelVersion, final ActiveObjects activeObjects) {
        ActiveObjectz.pagedExecution(activeObjects, TraceConfigurationAO.class, entity -> {
            final Either<Message,String> result = upgradeConfiguration(entity);
            if (result.isRight()) {
                // Active Objects setters change only the entity in memory, so save() is needed to
                // persist the rewritten JSON.
                entity.setConfiguration(result.get());
                entity.save();
            } else {
                // Failure is only logged: the entity keeps its old configuration and
                // pagedExecution moves on to the next entity.
                LoggerFactory.getLogger(V20250x_UpgradeTask_0_TraceConfiguration.class).error(result.getLeft().toString());
            }
        }, getClass());
    }

    private static final String ITEM_CARD_LAYOUT_2025_x = "item-card-layout";

    /**
     * Old key to new key, with one entry; only top-level keys are matched, so a key of the same
     * name inside a nested object keeps its name.
     */
    private static final Map<String,String> TC_CONFIGURATION_KEY_REPLACEMENTS = HashMap.of(
        ISSUE_FIELDS_JSON_KEY_2021_1,
        ITEM_CARD_LAYOUT_2025_x);

    private static Either<Message,String> upgradeConfiguration (final TraceConfigurationAO entity) {

        final java.util.Map<String,Object> oldConfiguration;
        try {
            // Parses the whole stored configuration as a JSON object into a string-keyed map. An
            // IOException ends the upgrade of this entity with a Left message that carries its ID
            // and toString.
            oldConfiguration = Jackson.readValue(entity.getConfiguration(), new Jackson.TypeReference<java.util.Map<String,Object>>(){});
        } catch (final IOException exception) {
            return Either.left(VTE19InternalError.builder(Option.none(), "Failed to read JSON configuration from TraceConfigurationAO ID " + entity.getID(), exception)
                .addDetail("active-objects-entity", entity.toString())
                .build());
        }

        // Built as a new map instead of renaming in place, so the entry set being iterated is
        // never modified.
        final java.util.HashMap<String,Object> newConfiguration = new java.util.HashMap<>(oldConfiguration.size());

        for (final java.util.Map.Entry<String,Object> entry : oldConfiguration.entrySet()) {
            // Example: {"issueFieldsJson": X, "a": 1} becomes {"item-card-layout": X, "a": 1}. If
            // both the old and new key are present, put overwrites, so whichever entry the
            // iteration reaches last keeps the new key.
            newConfiguration.put(TC_CONFIGURATION_KEY_REPLACEMENTS.getOrElse(entry.getKey(), entry.getKey()), entry.getValue());
        }

        try {
            // Serialisation failure is turned into a Left the same way as a read failure, so
            // upgrade never saves partial output.
            return Either.right(Jackson.writeValueAsString(newConfiguration));
        } catch (final IOException exception) {
            return Either.left(VTE19InternalError.builder(Option.none(), "Failed to write upgraded JSON configuration for TraceConfigurationAO ID " + entity.getID(), exception)
                .addDetail("active-objects-entity", entity.toString())
                .build());
        }

    }

}
