/*
 * Copies each UserPreferenceAO row into ObjectKeyValueAO at model version 20210104, scoped to
 * object type "user" with the row's user as object id. Unlike the add-on and project tasks, the
 * key and value are carried over without any renaming. The source rows are left in place.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.ObjectKeyValueAO;

public class V202101_UpgradeTask_04_UserPreference implements ActiveObjectsUpgradeTask {

  private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210104 = "20210104";
  private static final String VT_1_4_1_OKV_OBJECT_TYPE_USER_SCOPE = "user";

  @Override
  public ModelVersion getModelVersion() {
    return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210104);
  }

  @Override
  public void upgrade(
      final ModelVersion ignored,
      final ActiveObjects activeObjects) {

    // Both tables are migrated first so the paged read and the inserts have their schemas.
    activeObjects.migrate(
        ObjectKeyValueAO.class,
        UserPreferenceAO.class
    );

    ActiveObjectz.pagedExecution(
        activeObjects,
        UserPreferenceAO.class,
        entity -> {
          // Because the key is not translated, a preference stored in camel case stays in camel
          // case in the new table.
          final Map<String, Object> map = HashMap.<String, Object>of(
              "OT",
                VT_1_4_1_OKV_OBJECT_TYPE_USER_SCOPE,
              "OI",
                entity.getU(),
              "K",
                (entity.getK()),
              "V",
                entity.getV())
              .toJavaMap();
          activeObjects.create(ObjectKeyValueAO.class, map);
        },
        this.getClass()
    );
  }
}
