/*
 * Copies each AddOnSettingAO row into the generic ObjectKeyValueAO table at model version
 * 20210101. Each copy is scoped to object type "addon" and object id "0", and its key is converted
 * to kebab case. The source rows are left in place.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.ObjectKeyValueAO;

public class V202101_UpgradeTask_01_AddOnSetting implements ActiveObjectsUpgradeTask {

  private final static String     ACTIVE_OBJECTS_MODEL_VERSION_20210101    = "20210101";
  private static final String     VT_1_4_1_OKV_OBJECT_TYPE_ADDON_SCOPE    = "addon";
  private static final String     VT_1_4_1_ADD_ON_CONFIGURATION_OBJECT_AO_ID
                                                                           = "0";

  @Override
  public ModelVersion getModelVersion() {
      return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210101);
  }

  @Override
  public void upgrade(ModelVersion ignored, final ActiveObjects activeObjects) {

    // Both tables are migrated so the source can be read and the target written in the same pass.
    activeObjects.migrate(
        AddOnSettingAO.class,
        ObjectKeyValueAO.class
    );
    ActiveObjectz.pagedExecution(
        activeObjects, AddOnSettingAO.class,
        entity -> {
          final String
          key   = entity.getK();
          final String
          value = entity.getV();

          // Every add-on setting shares one object id, so the copies are told apart only by their
          // key.
          final Map<String, Object> map = HashMap.<String, Object>of(
            "OT", 
              VT_1_4_1_OKV_OBJECT_TYPE_ADDON_SCOPE,
            "OI", 
              VT_1_4_1_ADD_ON_CONFIGURATION_OBJECT_AO_ID,
            "K",
              camelCase2KebabCase(key),
            "V", 
              value
          ).toJavaMap();
          activeObjects.create(ObjectKeyValueAO.class, map);
        }, this.getClass()
    );
  }

  /**
   * Puts a hyphen between a lowercase letter or digit and the uppercase letter after it, then
   * lowercases the result. For example, "issueCountSoftMaximum" gives "issue-count-soft-maximum",
   * and "issue-count-soft-maximum" stays the same; null returns null.
   */
  static String camelCase2KebabCase(String text) {
          return text != null
                  ? text.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase()
                  : null;
      }

}
