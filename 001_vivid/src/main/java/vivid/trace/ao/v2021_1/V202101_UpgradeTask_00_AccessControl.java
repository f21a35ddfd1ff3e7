/*
 * Upgrades AccessControlAO rows to model version 20210100 in place. The combined object type
 * column, holding "type,id", is split into separate type and id values, and two 1.4 code values
 * are renamed to their 2021.1 spelling. Each row is rewritten and saved through
 * ActiveObjectz.pagedExecution.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;

/**
 * Handle any change to {@link AccessControlAO}
 */
public class V202101_UpgradeTask_00_AccessControl
        implements
                ActiveObjectsUpgradeTask {

    /** The Active Objects model version of this upgrade task. */
    private static final String ACTIVE_OBJECTS_MODEL_VERSION_20210100 = "20210100";

    /**
     * The 1.4 aspect name, replaced by VT_2021_1_TRACE_VISIBILITY.
     */
    private final static String VT_1_4_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = "projectContextualTraceVisibility";
    private final static String VT_2021_1_TRACE_VISIBILITY = "trace-visibility";

    /**
     * The 1.4 principal type name, replaced by VT_2021_1_PROJECT_ROLE.
     */
    private final static String VT_1_4_PROJECT_ROLE = "projectrole";
    private final static String VT_2021_1_PROJECT_ROLE = "project-role";

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210100);
    }

    @Override
    public void upgrade(final ModelVersion modelVersion, final ActiveObjects activeObjects) {
        // Adds the new columns before any entity writes to them.
        activeObjects.migrate(AccessControlAO.class);

        // Split the object type into type and id, and translate aspect and principal type values
        ActiveObjectz.pagedExecution(
                activeObjects,
                AccessControlAO.class,
                entity -> {
                    // A limit of 2 keeps any further commas in the id. For example,
                    // "project,10000" gives type "project" and id "10000", while "a,b,c" gives
                    // type "a" and id "b,c".
                    final String[] typeAndId = entity.getObjectType().split(",", 2);
                    entity.setObjectType(typeAndId[0]);
                    entity.setObjectId(typeAndId[1]);
                    entity.setAspect(translateAspect(entity.getAspect()));
                    entity.setPrincipalType(translatePrincipalType(entity.getPrincipalType()));
                    // Without save the setter changes would stay on the entity object and never be
                    // written back.
                    entity.save();
                },
                this.getClass());
    }

    /**
     * Align 1.4 values for aspect with 2021.1 ones
     *
     * @param aspect the 1.4 value
     *
     * @return the 2021.1 compatible value
     */
    private static String translateAspect(final String aspect) {
        // Only an exact match is renamed; any other value, including null, passes through
        // unchanged because equals is called on the constant.
        return VT_1_4_PROJECT_CONTEXTUAL_TRACE_VISIBILITY.equals(aspect)
                ? VT_2021_1_TRACE_VISIBILITY
                : aspect;
    }

    /**
     * Same rule: "projectrole" becomes "project-role" and every other value is kept as is.
     */
    private static String translatePrincipalType(final String principalType) {
        return VT_1_4_PROJECT_ROLE.equals(principalType)
                ? VT_2021_1_PROJECT_ROLE
                : principalType;
    }
}
