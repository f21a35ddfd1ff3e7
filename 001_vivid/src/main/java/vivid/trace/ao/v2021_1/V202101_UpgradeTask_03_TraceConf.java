/*
 * Copies every TraceConfAO row into TraceConfigurationAO at model version 20210103, keeping its
 * ID, configuration, name and user. All the copies share one timestamp T. For each copied row it
 * also creates two AccessControlAO rows, owner and favorite, granted to the row's user. The three
 * tables are migrated first so that all of them exist before the paged pass.
 */
package vivid.trace.ao.v2021_1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import io.vavr.collection.HashMap;

import java.time.Instant;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.TraceConfigurationAO;

/**
 * Migrate the {@link TraceConfAO} entities to {@link TraceConfigurationAO} entities,
 * each with owner and favorite access controls for its user.
 */
public class V202101_UpgradeTask_03_TraceConf implements ActiveObjectsUpgradeTask {

  /** The Active Objects model version of this upgrade task. */
  private static final String
  ACTIVE_OBJECTS_MODEL_VERSION_20210103                   = "20210103";

  /**
   * Aspect values for the access control rows created by createAccessControl.
   */
  private static final String
  VT_2021_1_OKV_ASPECT_FAVORITE                           = "favorite";
  private static final String
  VT_2021_1_OKV_ASPECT_OWNER                              = "owner";

  /**
   * Object type and principal type that mark each access control row as a trace configuration
   * granted to a user.
   */
  private static final String
  VT_2021_1_OKV_OBJECT_TYPE_TRACE_CONFIGURATION           = "trace-configuration";
  private static final String
  VT_2021_1_OKV_PRINCIPAL_TYPE_USER                       = "user";

  @Override
  public ModelVersion getModelVersion() {
    return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_20210103);
  }

  /** {@inheritDoc} */
  @Override
  public void upgrade(
      final ModelVersion   ignored,
      final ActiveObjects activeObjects
  ) {
    // All three tables must exist before the paged pass reads one of them and writes to the other
    // two.
    activeObjects.migrate(
        AccessControlAO.class,
        TraceConfAO.class,
        TraceConfigurationAO.class
    );

    /* Loop through all of old AO */
    final long 
    timestamp = Instant.now().toEpochMilli();
    // Keeping the old ID makes the access control rows' OI, built from entity.getID(), point at
    // the new TraceConfigurationAO row with the same ID.
    ActiveObjectz.pagedExecution(
        activeObjects,
        TraceConfAO.class,
        entity -> {
          // (1/2) create new TraceConfigurationAO record
          activeObjects.create(
              TraceConfigurationAO.class,
              HashMap.<String, Object>of(
                  "ID",
                    entity.getID(),
                  "C",
                    entity.getC(),
                  "N",
                    entity.getN(),
                  "U",
                    entity.getU(),
                  "T", 
                    timestamp ).toJavaMap());

          // (2/2) create flattened AccessControlAO rows
          createAccessControl(activeObjects, entity, VT_2021_1_OKV_ASPECT_OWNER);
          // The same user is given both aspects. For example, a configuration with ID 7 and user
          // "u1" gets the rows (trace-configuration, "7", owner, user, "u1") and
          // (trace-configuration, "7", favorite, user, "u1").
          createAccessControl(activeObjects, entity, VT_2021_1_OKV_ASPECT_FAVORITE);
        },
        this.getClass()
    );
  }

  /**
   * The map keys are column names of AccessControlAO. The object id is the source ID written as a
   * string, and the principal id is the source's user value.
   */
  private static void createAccessControl(
                                final ActiveObjects activeObjects,
                                final TraceConfAO entity,
                                final String aspect
  ) {
    activeObjects.create(
                      AccessControlAO.class,
                      HashMap.<String, Object>of(
                          "OBJ",
                            VT_2021_1_OKV_OBJECT_TYPE_TRACE_CONFIGURATION,
                          "OI",
                            Long.toString(entity.getID()),
                          "ASPECT",
                            aspect,
                          "PTYPE",
                            VT_2021_1_OKV_PRINCIPAL_TYPE_USER,
                          "PID",
                            entity.getU()
                      ).toJavaMap()
    );
  }
}
