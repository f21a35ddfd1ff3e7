package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Map;

import net.java.ao.Query;

import vivid.lib.Primitives;
import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.ObjectKeyValueAO;

/**
 * Data structure allowing callers to store and retrieve string data associated with composite key
 * (ObjectType, ObjectId, Key) for use in looking up key-value pairs, where
 *
 * - ObjectType could be, for example, project, user or add-on.
 * - ObjectId identifies the thing of that type, such as a project id or user key.
 * - Key: This is the thing we're trying to store and/or retrieve data associated with for its respective
 *        object type and id.
 *
 */
public class ObjectKeyValue {

    private ObjectKeyValue() {
    }

    public static void delete(final ActiveObjects activeObjects, final CompositeKey compositeKey) {
        activeObjects.executeInTransaction(() -> {
            // Deletes every row that matches the key, duplicates included. Nothing happens when no
            // row matches.
            activeObjects.delete(find(activeObjects, compositeKey));
            return null;
        });
    }

    /**
     * Removes all keys of one object with a single SQL delete, for example every setting of a
     * deleted project.
     */
    public static void deleteObject(final ActiveObjects activeObjects, final String objectType, final String objectId) {
        activeObjects.executeInTransaction(() -> {
            return activeObjects.deleteWithSQL(ObjectKeyValueAO.class, ActiveObjectz.buildWhereStr("OT", "OI"), objectType, objectId);
        });
    }

    /**
     * Columns OT, OI and K hold object type, object id and key, and V holds the value. A match
     * needs all three key parts to be equal.
     */
    private static ObjectKeyValueAO[] find(final ActiveObjects activeObjects, final CompositeKey compositeKey) {
        return activeObjects.find(ObjectKeyValueAO.class, Query
                .select()
                .where
                        (ActiveObjectz.buildWhereStr("OT", "OI", "K"),
                                compositeKey.getObjectType(),
                                compositeKey.getObjectId(),
                                compositeKey.getKey()));
    }

    public static Option<String> getValue(final ActiveObjects activeObjects, final CompositeKey compositeKey) {
        return activeObjects.executeInTransaction(() -> {
            final ObjectKeyValueAO[] entities = find(activeObjects, compositeKey);
            // Treats a null or empty result as absent. When duplicates exist, only the first row
            // is read, and the query sets no order.
            final boolean hasEntities = entities != null && entities.length >= 1;
            return hasEntities ? Option.of(entities[0].getValue()) : Option.none();
        });
    }

    /**
     * Every key of one object with its value, for example all preferences of one user.
     */
    public static java.util.Map<String, String> getValues(final ActiveObjects activeObjects, final String objectType, final String objectId) {
        return activeObjects.executeInTransaction(() -> {
            final java.util.Map<String, String> values = new java.util.TreeMap<>();
            for (final ObjectKeyValueAO entity : activeObjects.find(ObjectKeyValueAO.class, Query
                    .select()
                    .where(ActiveObjectz.buildWhereStr("OT", "OI"), objectType, objectId))) {
                values.putIfAbsent(entity.getKey(), entity.getValue());
            }
            return values;
        });
    }

    /**
     * Returns the stored value as an int, or the default when no value is stored or it is not an integer.
     *
     * @param activeObjects The active objects service
     * @param compositeKey The composite key
     * @param defaultValue of the configuration, e.g. ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT or GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT
     * @return Either the default or the value
     */
    public static int getAsInt(
            final ActiveObjects activeObjects,
            final CompositeKey compositeKey,
            final int defaultValue
    ){

        // A stored non-integer such as "abc" yields the default rather than an error.
        final Option<String> value = getValue(activeObjects, compositeKey);
        if ( value.isDefined() ){
            final Option<Integer> v = Primitives.asInteger( value.get() );
            if ( v.isDefined() ){
                return v.get();
            }
        }

        return defaultValue;

    }

    public static void updateOrCreate(final ActiveObjects activeObjects, final CompositeKey compositeKey, final String value) {
        // Updates the first matching row if one exists, otherwise creates a row, so repeated
        // writes keep one row per key.
        activeObjects.executeInTransaction(() -> {

            final ObjectKeyValueAO[] entities = find(activeObjects, compositeKey);
            final boolean hasEntities = entities != null && entities.length >= 1;
            if (hasEntities) {
                final ObjectKeyValueAO entity = entities[0];
                entity.setValue(value);
                entity.save();
                return null;
            }

            // Column map for the new row, using the same column names the lookups query.
            final Map<String, Object> map =
                    HashMap.<String, Object>of(
                            "OT", compositeKey.getObjectType(),
                            "OI", compositeKey.getObjectId(),
                            "K", compositeKey.getKey(),
                            "V", value).toJavaMap();

            activeObjects.create(ObjectKeyValueAO.class, map);

            return null;
        });
    }

    /**
     * All three parts form the lookup. Object type and object id alone select the rows that
     * deleteObject removes.
     */
    public interface CompositeKey {
        String getObjectType();
        String getObjectId();
        String getKey();
    }

}
