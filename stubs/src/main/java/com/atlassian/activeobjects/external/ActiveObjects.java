// Host stand-in: the ActiveObjects service interface, the members the add-on calls (implemented by vivid.stubs.ao.H2ActiveObjects).
package com.atlassian.activeobjects.external;

import com.atlassian.sal.api.transaction.TransactionCallback;
import java.util.Map;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {

    /** Creates the entities' missing tables and adds their missing columns. */
    void migrate(Class<? extends RawEntity<?>>... entities);

    /** Inserts a row; the map keys are column names. */
    <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters);

    <K> int count(Class<? extends RawEntity<K>> type);

    <K> int count(Class<? extends RawEntity<K>> type, String criteria, Object... parameters);

    void delete(RawEntity<?>... entities);

    /** Deletes the rows matching the where-clause; returns how many. */
    <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters);

    /** Runs the callback in one database transaction (joining one already open on this thread). */
    <T> T executeInTransaction(TransactionCallback<T> callback);
}
