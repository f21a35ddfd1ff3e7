/*
 * Stores access control entries as AccessControlAO rows, each keyed by object type (OBJ), object
 * id (OI) and aspect, and naming a principal by type (PTYPE) and id (PID). Callers exchange
 * entries as plain maps under the aspect, type and id keys. Reads filter by object and a set of
 * aspects. Writes replace an object's entries for a set of aspects, or for one aspect, inside a
 * single transaction. Deletes clear rows by object, by object and aspect, or by principal.
 */
package vivid.trace.accesscontrols;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;
import io.vavr.collection.List;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import net.java.ao.Query;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.AccessControlAO;

@Named
public class AccessControls {
    public static final String INTERCHANGE_PRINCIPAL_ASPECT_KEY = "aspect";
    public static final String INTERCHANGE_PRINCIPAL_TYPE_KEY = "type";
    public static final String INTERCHANGE_PRINCIPAL_ID_KEY = "id";

    /**
     * Builds an entry map without an aspect key, for use where the aspect is supplied separately,
     * as in the per-aspect setValues.
     */
    static java.util.Map<String, String> makeInterchangeValue(String type, String id) {
        return HashMap.of(INTERCHANGE_PRINCIPAL_TYPE_KEY, type, INTERCHANGE_PRINCIPAL_ID_KEY, id).toJavaMap();
    }

    private final ActiveObjects activeObjects;

    @Inject
    public AccessControls(@ComponentImport ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    private static final String GET_VALUE_SELECT = String.format("ID, %s, %s", "PTYPE", "PID");

    /**
     * Removes every entry for the object, whatever its aspect.
     */
    public void deleteObject(String objectType, final String objectId) {
        activeObjects.executeInTransaction(() -> {
            return activeObjects.deleteWithSQL(AccessControlAO.class, ActiveObjectz.buildWhereStr("OBJ", "OI"), objectType, objectId);
        });
    }

    void deleteObjectAspect(String objectType, final String objectId, final String aspect) {
        activeObjects.executeInTransaction(() -> {
            return activeObjects.deleteWithSQL(AccessControlAO.class, ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT"), objectType, objectId, aspect);
        });
    }

    /**
     * Removes every entry naming this principal, across all objects and aspects.
     */
    public void deletePrincipal(final String principalType, final String principalId) {
        activeObjects.executeInTransaction(() -> {
            return activeObjects.deleteWithSQL(AccessControlAO.class, ActiveObjectz.buildWhereStr("PTYPE", "PID"), principalType, principalId);
        });
    }

    /**
     * Parameters are the object type, the object id and then each aspect in iteration order, so
     * they must line up with the placeholders in the where clause. Rows come back ordered by ID,
     * which is the order ACLAlgorithm scans them in, so that order decides which entry
     * FIRST_ACE_ONLY reports.
     */
    Collection<Map<String, String>> getValues(String objectType, String objectId, Collection<String> aspects) {
        String whereClause = "OBJ = ? AND OI = ? AND ASPECT" + ActiveObjectz.buildInStr(aspects);
        Object[] parameters = List.of(objectType, objectId).appendAll(aspects).toJavaArray();
        final AccessControlAO[] entities =
                activeObjects.executeInTransaction(() -> activeObjects.find(AccessControlAO.class,
                    Query.select(GET_VALUE_SELECT)
                            .where(whereClause, parameters)
                            .order("ID")));
        return Arrays.stream(entities)
                .map(e -> HashMap.of(
                        INTERCHANGE_PRINCIPAL_ASPECT_KEY, e.getAspect(),
                        INTERCHANGE_PRINCIPAL_TYPE_KEY, e.getPrincipalType(),
                        INTERCHANGE_PRINCIPAL_ID_KEY, e.getPrincipalId()).toJavaMap())
                .collect(Collectors.toList());
    }

    /**
     * Deletes the object's rows for every listed aspect before creating one row per entry, taking
     * each row's aspect from the entry itself; both steps share one transaction. An empty acl
     * leaves the object with no entries for those aspects.
     */
    void setValues(String objectType, String objectId, java.util.Collection<java.util.Map<String, String>> acl, Collection<String> allPossibleAclAspectValues) {
        activeObjects.executeInTransaction(() -> {
            AccessControlAO[] prior = activeObjects.find(AccessControlAO.class, Query.select().where(
                    "OBJ = ? AND OI = ? AND ASPECT " + ActiveObjectz.buildInStr(allPossibleAclAspectValues),
                    List.of(objectType, objectId).appendAll(allPossibleAclAspectValues).toJavaArray()));
            ActiveObjectz.deleteEntities(activeObjects, prior);
            for (Map<String, String> entry: acl) {
                activeObjects.create(AccessControlAO.class, HashMap.<String, Object>of(
                        "OBJ", objectType,
                        "OI", objectId,
                        "ASPECT", entry.get(INTERCHANGE_PRINCIPAL_ASPECT_KEY),
                        "PTYPE", entry.get(INTERCHANGE_PRINCIPAL_TYPE_KEY),
                        "PID", entry.get(INTERCHANGE_PRINCIPAL_ID_KEY)).toJavaMap());
            }
            return null;
        });
    }

    /**
     * Replaces only the given aspect's rows, and every new row gets that aspect, so any aspect key
     * in the membership maps is ignored. An empty membership clears the aspect.
     */
    void setValues(final String objectType, final String objectId, final String aspect, final Collection<Map<String, String>> membership) {
        activeObjects.executeInTransaction(() -> {
            activeObjects.deleteWithSQL(AccessControlAO.class, ActiveObjectz.buildWhereStr("OBJ", "OI", "ASPECT"),
                    objectType, objectId, aspect);

            for (Map<String, String> entry: membership) {
                activeObjects.create(AccessControlAO.class, HashMap.<String, Object>of(
                        "OBJ", objectType,
                        "OI", objectId,
                        "ASPECT", aspect,
                        "PTYPE", entry.get(INTERCHANGE_PRINCIPAL_TYPE_KEY),
                        "PID", entry.get(INTERCHANGE_PRINCIPAL_ID_KEY)).toJavaMap());
            }
            return null;
        });
    }
}
