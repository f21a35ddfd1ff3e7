// Host stand-in: runs the add-on's ActiveObjects upgrade tasks in model-version order, then migrates its entities.
package vivid.stubs.ao;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.java.ao.RawEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The model version is stored in the stand-in's own table AO_MODEL_VERSION (0 when none is stored). */
public final class UpgradeRunner {

    private static final Logger log = LoggerFactory.getLogger(UpgradeRunner.class);

    private UpgradeRunner() {
    }

    /**
     * Runs, in ascending model version, each task whose version is above the stored one (storing
     * its version after it), then migrates the entities and stores the highest version reached.
     */
    @SuppressWarnings("unchecked")
    public static ModelVersion run(H2ActiveObjects ao, Collection<? extends ActiveObjectsUpgradeTask> tasks,
                                   Collection<Class<?>> entities) {
        ModelVersion current = storedVersion(ao);
        List<? extends ActiveObjectsUpgradeTask> due = tasks.stream()
            .filter(task -> task.getModelVersion().compareTo(current) > 0)
            .sorted(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion))
            .toList();
        ModelVersion version = current;
        for (ActiveObjectsUpgradeTask task : due) {
            log.info("ActiveObjects upgrade task {} from model version {} to {}", task.getClass().getName(), version, task.getModelVersion());
            task.upgrade(version, ao);
            version = task.getModelVersion();
            store(ao, version);
        }
        ao.migrate(entities.stream().map(type -> (Class<? extends RawEntity<?>>) type).toArray(Class[]::new));
        store(ao, version);
        return version;
    }

    public static ModelVersion storedVersion(H2ActiveObjects ao) {
        ao.update("CREATE TABLE IF NOT EXISTS AO_MODEL_VERSION (MODEL_VERSION VARCHAR(32) NOT NULL)");
        List<java.util.Map<String, Object>> rows = ao.query("SELECT MODEL_VERSION FROM AO_MODEL_VERSION");
        return ModelVersion.valueOf(rows.isEmpty() ? "0" : (String) rows.get(0).get("MODEL_VERSION"));
    }

    private static void store(H2ActiveObjects ao, ModelVersion version) {
        ao.executeInTransaction(() -> {
            ao.update("DELETE FROM AO_MODEL_VERSION");
            return ao.update("INSERT INTO AO_MODEL_VERSION (MODEL_VERSION) VALUES (?)", version.toString());
        });
    }
}
