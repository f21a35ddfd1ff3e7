/*
 * Records, checks, counts and removes users' favorites of trace configurations as AccessControlAO
 * rows. Each row is matched on five columns: object kind, the configuration id as a decimal
 * string, the "favorite" aspect, principal type "user" and the user's key. Every method does its
 * work inside an ActiveObjects transaction, and the shared find query is what stops a user's
 * favorite from being stored twice. Counting and bulk deletion use the same filter without the
 * user column, so they reach every user's favorite of one configuration.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Map;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;

// A wrapper around the ActiveObject tables used for storing favorites.
@Named
public class Favorites {
    
    /**
     * Value of the ASPECT column; every query here filters on it, so rows with other aspects for
     * the same object are never read or deleted.
     */
    private static final String FAVORITE_AO_ASPECT = "favorite";
    private final ActiveObjects activeObjects;
    
    @Inject
    public Favorites(
        @ComponentImport ActiveObjects activeObjects
    ) {
        this.activeObjects = activeObjects;
    }
    
    public void favoriteTraceConfiguration(int traceConfigurationId, ApplicationUser user) {
        var userKey = user.getKey();
        activeObjects.executeInTransaction(() -> {
            // Lookup and insert run in one transaction. A second call for configuration 42 and the
            // same user finds the row with OI "42" and creates nothing.
            var entities = find(activeObjects, traceConfigurationId, userKey);
            var hasEntities = entities != null && entities.length >= 1;
            if (!hasEntities) {
                // These values must match the find filter exactly, including the id converted with
                // Integer.toString, or later lookups and deletes would miss the row.
                var map = HashMap.<String, Object>of(
                    "OBJ", "trace-configuration",
                    "OI", Integer.toString(traceConfigurationId),
                    "ASPECT", FAVORITE_AO_ASPECT,
                    "PTYPE", "user",
                    "PID", userKey
                ).toJavaMap();
                
                activeObjects.create(AccessControlAO.class, map);
            }
            return null;
        });
    }
    
    public boolean isTraceConfigurationFavorited(int traceConfigurationId, ApplicationUser user) {
        var userKey = user == null ? null : user.getKey(); // anonymous: no favorite
        var entities = activeObjects.executeInTransaction(() -> find(activeObjects, traceConfigurationId, userKey));
        return entities != null && entities.length >= 1;
    }
    
    public int traceConfigurationFavoriteCount(int traceConfigurationId) {
        // PID is left out of the filter, so this counts favorite rows from all users; with
        // favoriting skipping existing rows, that is normally one row per user.
        return activeObjects.executeInTransaction(() ->
            activeObjects.count(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE"),
                new Object[]{
                    "trace-configuration",
                    Integer.toString(traceConfigurationId),
                    FAVORITE_AO_ASPECT,
                    "user"
                }
            )
        );
    }
    
    public void deleteAllForTraceConfiguration(int traceConfigurationId) {
        activeObjects.executeInTransaction(() -> {
            // Uses the same filter as the count, so every user's favorite of this configuration is
            // removed in one statement.
            activeObjects.deleteWithSQL(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE"),
                new Object[]{
                    "trace-configuration",
                    Integer.toString(traceConfigurationId),
                    FAVORITE_AO_ASPECT,
                    "user"
                }
            );
            return null;
        });
    }
    
    public void unfavoriteTraceConfiguration(int traceConfigurationId, ApplicationUser user) {
        var userKey = user.getKey();
        activeObjects.executeInTransaction(() -> {
            // Adding PID to the filter limits the delete to this user's row.
            activeObjects.deleteWithSQL(
                AccessControlAO.class,
                ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE", "PID"),
                new Object[]{
                    "trace-configuration",
                    Integer.toString(traceConfigurationId),
                    FAVORITE_AO_ASPECT,
                    "user",
                    userKey
                }
            );
            return null;
        });
    }
    
    private static AccessControlAO[] find(ActiveObjects activeObjects, int traceConfigurationId, String userKey) {
        return activeObjects.find(
            AccessControlAO.class,
            ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT", "PTYPE", "PID"),
            new Object[]{
                "trace-configuration",
                Integer.toString(traceConfigurationId),
                FAVORITE_AO_ASPECT,
                "user",
                userKey
            }
        );
    }
    
}
