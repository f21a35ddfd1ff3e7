/*
 * Copies each ProjectConfigurationAO row into ObjectKeyValueAO at model version 20210102, with
 * object type "project" and the project id as a decimal string. Legacy key names are renamed
 * through KEY_MAPPING. Rows with a blank key or value are skipped, and the source rows are left in
 * place.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.lib.Strings;
import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.ObjectKeyValueAO;

/**
 * Migrate project configuration.
 */
public class V202101_UpgradeTask_02_ProjectConfiguration implements ActiveObjectsUpgradeTask {

    /** The Active Objects model version of this upgrade task. */
    private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210102 = "20210102";

    private static final String VT_1_4_1_OKV_OBJECT_TYPE_PROJECT_SCOPE = "project";

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210102);
    }

    /** {@inheritDoc} */
    @Override
    public void upgrade(final ModelVersion ignored, final ActiveObjects activeObjects) {

        activeObjects.migrate(
                ObjectKeyValueAO.class,
                ProjectConfigurationAO.class
        );

        ActiveObjectz.pagedExecution(            activeObjects,             ProjectConfigurationAO.class,
                                   entity -> {
          final long projectId = entity.getP();
          final String key = entity.getK();
          final String value = entity.getV();
          // A null V (the column allows it) or a blank key produces no target row.
          if(!Strings.isBlank(key) && !Strings.isBlank(value)) {
            // For example, project 10100 with key "ISSUE_FIELDS_JSON" becomes OI "10100" and K
            // "issue-field-layout-json".
            final Map<String, Object> map = HashMap.<String, Object>of("OT", VT_1_4_1_OKV_OBJECT_TYPE_PROJECT_SCOPE,
                                   "OI", Long.toString(projectId),
                                         "K", KEY_MAPPING.getOrElse(key, key),
                                         "V", value).toJavaMap();
            activeObjects.create(ObjectKeyValueAO.class, map);
          }
        },
                                   this.getClass()
        );
    }

    /**
     * Keys that are not listed, such as "issue-field-layout-json" written by the 1.4 upgrade, are
     * copied unchanged by getOrElse.
     */
    private static final HashMap<String, String> KEY_MAPPING = HashMap.of(
          "ENABLED_ISSUE_LINK_TYPE_IDS", "enabled-issue-link-type-ids",
      "issueContextTraceDisplayFormat", "issue-context-trace-display-format",
          "ISSUE_FIELDS_JSON", "issue-field-layout-json");
}
