/*
 * Stores, lists, reads, updates and deletes configuration rows through Active Objects, and turns a
 * row into a map for JSON output. Create, delete, find and get first turn the given user into a
 * key with VJCLibrary.getKeyForUser, then run their work inside executeInTransaction. Create
 * stores that key in column U, and the find, get and delete queries all filter on U, so these
 * calls only reach rows stored under the same user key. toFullMap adds the configuration text to
 * the id and name that toMap returns. Update persists an entity the caller already holds.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.Query;

import vivid.cherimoya.annotation.Constant;
import vivid.jiracompatibility.VJCLibrary;
import vivid.jiracompatibility.VJCUser;
import vivid.trace.ao.TraceConfigurationAO;

/**
 * Defines the factory for working with all stored configurations.
 */
@Named
public class TraceConfigurations {

    /**
     * Keys shared by toFullMap and toMap, so both maps name the id and name entries the same way.
     */
    @Constant
    public static final String CONFIGURATION_JSON_KEY = "configuration",
            ID_JSON_KEY = "id", NAME_JSON_KEY = "name";

    private final ActiveObjects activeObjects;

    @Inject
    public TraceConfigurations(
            @ComponentImport final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Guava's ImmutableMap rejects null values, so both text fields pass through nullToEmpty and
     * the int id is boxed. For example, an entity with id 7 and a null getN value gives the map
     * {configuration: <getC text or "">, id: 7, name: ""} instead of throwing.
     */
    public static ImmutableMap<String, Object> toFullMap(
            TraceConfigurationAO entity) {
        return ImmutableMap.<String, Object>builder()
                .put(CONFIGURATION_JSON_KEY, Strings.nullToEmpty(entity.getC()))
                .put(ID_JSON_KEY, Integer.valueOf(entity.getID()))
                .put(NAME_JSON_KEY, Strings.nullToEmpty(entity.getN())).build();
    }

    /**
     * Same as toFullMap but without the configuration entry, so the map is smaller.
     */
    public static ImmutableMap<String, Object> toMap(
            TraceConfigurationAO entity) {
        return ImmutableMap.<String, Object>builder()
                .put(ID_JSON_KEY, Integer.valueOf(entity.getID()))
                .put(NAME_JSON_KEY, Strings.nullToEmpty(entity.getN())).build();
    }

    /**
     * Inserts one row with the configuration in column C, the name in N and the user's key in U,
     * and returns the created entity. The key is resolved before the transaction starts.
     */
    public TraceConfigurationAO create(final String configuration,
            final String name, final VJCUser user) {
        final String userKey = VJCLibrary.getKeyForUser(user);
        return this.activeObjects
                .executeInTransaction(new TransactionCallback<TraceConfigurationAO>() {

                    @Override
                    public TraceConfigurationAO doInTransaction() {
                        // ImmutableMap throws on a null value, so a null configuration, name or
                        // user key fails here and no row is created.
                        final Map<String, Object> map = ImmutableMap
                                .<String, Object>builder()
                                .put("C", configuration).put("N", name)
                                .put("U", userKey).build();
                        return TraceConfigurations.this.activeObjects
                                .create(TraceConfigurationAO.class, map);
                    }
                });
    }

    /**
     * Removes the row with this id only if it is stored under the user's key. An id stored under
     * another key matches nothing and stays in place.
     */
    public void delete(final int id, VJCUser user) {
        final String userKey = VJCLibrary.getKeyForUser(user);
        this.activeObjects.executeInTransaction(new TransactionCallback<Integer>() {

            @Override
            public Integer doInTransaction() {
                final TraceConfigurationAO[] tcs = TraceConfigurations.this.activeObjects
                        .find(TraceConfigurationAO.class,
                                Query.select().where(
                                        "ID = ? AND U = ?",
                                        new Object[]{
                                                Integer.valueOf(id),
                                                userKey}));
                // The found rows pass as the varargs array. An empty result deletes
                // nothing, and the count returned is discarded by the caller.
                TraceConfigurations.this.activeObjects.delete(tcs);
                return Integer.valueOf(tcs.length);
            }

        });
    }

    /**
     * Returns every row stored under the user's key, copied from the query's array into a new
     * mutable list. When there are no rows, the result is an empty list.
     */
    public Collection<TraceConfigurationAO> find(VJCUser user) {
        final String userKey = VJCLibrary.getKeyForUser(user);
        final TraceConfigurationAO[] entities = this.activeObjects
                .executeInTransaction(new TransactionCallback<TraceConfigurationAO[]>() {

                    @Override
                    public TraceConfigurationAO[] doInTransaction() {
                        return TraceConfigurations.this.activeObjects
                                .find(TraceConfigurationAO.class, Query
                                        .select().where("U = ?", userKey));
                    }
                });

        final Collection<TraceConfigurationAO> res = new ArrayList<TraceConfigurationAO>(
                entities.length);
        Collections.addAll(res, entities);
        return res;
    }

    /**
     * Absent when the query returns null or no rows, so an existing id stored under a different
     * user key also gives absent. Otherwise the first match is returned.
     */
    public Optional<TraceConfigurationAO> get(final int id, VJCUser user) {
        final String userKey = VJCLibrary.getKeyForUser(user);
        return this.activeObjects
                .executeInTransaction(new TransactionCallback<Optional<TraceConfigurationAO>>() {

                    @Override
                    public Optional<TraceConfigurationAO> doInTransaction() {
                        final TraceConfigurationAO[] entities = TraceConfigurations.this.activeObjects
                                .find(TraceConfigurationAO.class, Query
                                        .select()
                                        .where("ID = ? AND U = ?",
                                                Integer.valueOf(id), userKey));
                        if (entities == null || 1 > entities.length) {
                            return Optional.absent();
                        } else {
                            return Optional.of(entities[0]);
                        }
                    }
                });
    }

    /**
     * Persists the entity's pending changes by calling save inside a transaction. Nothing is
     * returned.
     */
    public void update(final TraceConfigurationAO entity) {
        this.activeObjects.executeInTransaction(new TransactionCallback<Void>() {

            @Override
            public Void doInTransaction() {
                entity.save();
                return null;
            }
        });
    }
}
