/*
 * Converts stored user references from usernames to user keys in four Active Objects tables when
 * the data model moves to version 2021010700. upgrade runs four passes in a fixed order. Each pass
 * first migrates its entity, then pages through every row with ActiveObjectz.pagedExecution,
 * resolves the stored username through UserManager, logs the outcome, and saves only rows whose
 * lookup produced a key. Rows whose username can't be resolved keep their old value and are logged
 * as a warning. AccessControlAO and ObjectKeyValueAO rows are converted only when their type
 * column says "user"; MRUAO and TraceConfigurationAO rows are all converted.
 */
package vivid.trace.ao.v2021_1_7;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import net.java.ao.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.Strings;
import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;
import vivid.trace.ao.MRUAO;
import vivid.trace.ao.ObjectKeyValueAO;
import vivid.trace.ao.TraceConfigurationAO;

public class V20210107_UpgradeTask_00_AccessControl implements ActiveObjectsUpgradeTask {

    private static final Logger log =
        LoggerFactory.getLogger(V20210107_UpgradeTask_00_AccessControl.class);

    /**
     * Returned by getModelVersion as the data model version this task upgrades to.
     */
    private static final String ACTIVE_OBJECTS_MODEL_VERSION_2021010700 = "2021010700";

    /**
     * Matched with equalsIgnoreCase, so "User" or "USER" also count as user rows.
     */
    private static final String TYPE_USER = "user";

    private final UserManager userManager;

    public V20210107_UpgradeTask_00_AccessControl(@ComponentImport UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_2021010700);
    }

    @Override
    public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
        convertUsernameToKeyInAccessControlAO(activeObjects);
        convertUsernameToKeyInMRUAO(activeObjects);
        convertUsernameToKeyInObjectKeyValueAO(activeObjects);
        convertUsernameToKeyInTraceConfigurationAO(activeObjects);
    }

    /**
     * Gives none both when no user has this name and when the user's key is blank, so a caller
     * never writes an empty key over a username.
     */
    private Option<String> usernameToKey(String username) {
        final ApplicationUser user = userManager.getUserByName(username);
        if (user == null) return Option.none();
        final String newUserId = user.getKey();
        return !Strings.isBlank(newUserId) ?
            Option.of(newUserId) :
            Option.none();
    }

    /**
     * A resolved lookup is logged at info level with the old and new values. An unresolved one is
     * logged as a warning saying the row is left unchanged.
     */
    private static void logMigration(
        Class<?> clazz,
        Entity entity,
        String username,
        Option<String> key)
    {
        if (key.isDefined())
            log.info("ActiveObjects class {} object ID {}: " +
                     "Migrating ApplicationUser username '{}' to key '{}'",
                clazz,
                entity.getID(),
                username,
                key);
        else
            log.warn("ActiveObjects class {} object ID {}: " +
                     "UserManager.getUserByName() returned null for username '{}'; " +
                     "leaving this username-based record as-is.",
                clazz,
                entity.getID(),
                username);
    }

    private void convertUsernameToKeyInAccessControlAO(ActiveObjects activeObjects) {
        // The entity is migrated before it is queried, so this upgrade's ActiveObjects instance
        // can read and save AccessControlAO rows.
        activeObjects.migrate(AccessControlAO.class);
        ActiveObjectz.pagedExecution(activeObjects, AccessControlAO.class, (entity) -> {
            // Rows with any other principal type are returned early, without a log line or a save.
            if (!TYPE_USER.equalsIgnoreCase(entity.getPrincipalType())) return;
            final String username = entity.getPrincipalId();
            final Option<String> key = usernameToKey(username);
            logMigration(AccessControlAO.class, entity, username, key);
            // An unresolved username stays in place rather than being cleared.
            if (key.isEmpty()) return;
            entity.setPrincipalId(key.get());
            entity.save();
        }, getClass());
    }

    private void convertUsernameToKeyInMRUAO(ActiveObjects activeObjects) {
        activeObjects.migrate(MRUAO.class);
        ActiveObjectz.pagedExecution(activeObjects, MRUAO.class, (entity) -> {
            // Every MRU row's user key column is treated as a username; no type check applies.
            final String username = entity.getUserKey();
            final Option<String> key = usernameToKey(username);
            logMigration(MRUAO.class, entity, username, key);
            if (key.isEmpty()) return;
            entity.setUserKey(key.get());
            entity.save();
        }, getClass());
    }

    private void convertUsernameToKeyInObjectKeyValueAO(ActiveObjects activeObjects) {
        activeObjects.migrate(ObjectKeyValueAO.class);
        ActiveObjectz.pagedExecution(activeObjects, ObjectKeyValueAO.class, (entity) -> {
            // The same case-insensitive "user" filter as for access control rows, applied here to
            // the object type.
            if (!TYPE_USER.equalsIgnoreCase(entity.getObjectType())) return;
            final String username = entity.getObjectId();
            final Option<String> key = usernameToKey(username);
            logMigration(ObjectKeyValueAO.class, entity, username, key);
            if (key.isEmpty()) return;
            entity.setObjectId(key.get());
            entity.save();
        }, getClass());
    }

    private void convertUsernameToKeyInTraceConfigurationAO(ActiveObjects activeObjects) {
        activeObjects.migrate(TraceConfigurationAO.class);
        ActiveObjectz.pagedExecution(activeObjects, TraceConfigurationAO.class, (entity) -> {
            // The created-by column of every trace configuration is converted, with no type
            // filter.
            final String username = entity.getCreatedBy();
            final Option<String> key = usernameToKey(username);
            logMigration(TraceConfigurationAO.class, entity, username, key);
            if (key.isEmpty()) return;
            entity.setCreatedBy(key.get());
            entity.save();
        }, getClass());
    }
}
