/*
 * Keeps a per-user list of recently used trace configurations as ActiveObjects rows. Each row is
 * tagged with the object type "trace-configuration", the configuration id as a string, the user
 * key and a millisecond timestamp. updateOrInsert refreshes or adds a row when a configuration is
 * used. getMRUs reads a user's rows newest first and trims the list once it grows too long. The
 * two delete methods remove rows by configuration or by user. Each read or write runs in its own
 * transaction.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.collection.HashMap;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.MRUAO;

@SuppressWarnings("Duplicates")
@Named
public class TraceConfigurationMRU {

	/**
	 * Pruning happens only at 16 or more rows and cuts back to 8, so a user can hold 8 to 15 rows
	 * between prunes.
	 */
	private static final int
					MRU_PRUNE_TO        = 8,
					MRU_PRUNE_THRESHOLD = 16;

	private final ActiveObjects activeObjects;

	@Inject
	public TraceConfigurationMRU(final @ComponentImport ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	/**
	 * Relies on get returning rows newest first, so the rows cut are the oldest. With 20 rows,
	 * excess is 12: rows 8 to 19 are deleted and the first 8 are returned. The returned list is a
	 * view of the fetched list.
	 */
	public List<MRUAO> getMRUs(final ApplicationUser user) {
		final List<MRUAO> mrus = get(user);
		if (mrus.size() < MRU_PRUNE_THRESHOLD)
			return mrus;
		final int excess = mrus.size() - MRU_PRUNE_TO;
		ActiveObjectz.deleteEntities(activeObjects,
														mrus.subList(MRU_PRUNE_TO, mrus.size())
																.toArray(new MRUAO[excess]));
		return mrus.subList(0, MRU_PRUNE_TO);
	}

	public void updateOrInsert(final int traceConfigurationId, final ApplicationUser user) {
		if (user == null)
			return; // anonymous users keep no list
		final String userKey = user.getKey();
		final long timestamp = System.currentTimeMillis();
		activeObjects.executeInTransaction(() -> {
			final MRUAO[] entities = activeObjects.find(
											MRUAO.class,
											Query.select()
															.where(ActiveObjectz.buildWhereStr("OT", "OI", "U"),
																		 "trace-configuration", Integer.toString(traceConfigurationId), userKey));
			// Any match counts. If several rows exist for the same configuration and user, only
			// the first gets the new timestamp.
			final boolean hasEntities = entities != null && entities.length >= 1;
			if (hasEntities) {
				// update the existing entry for this trace configuration
				final MRUAO entity = entities[0];
				entity.setTimestamp(timestamp);
				entity.save();
			} else {
				// insert a new entry for this trace configuration
				final Map<String, Object> map = HashMap.<String, Object>of(
																														 "OT", "trace-configuration",
																														 "OI", Integer.toString(traceConfigurationId),
																														 "U",  userKey,
																														 "T",  timestamp)
																														 .toJavaMap();
				// The map keys are the same column names the queries filter on, so later lookups
				// find the new row.
				activeObjects.create(MRUAO.class, map);
			}
			return null;
		});
	}

	/**
	 * Removes every user's rows for this configuration, so no recent list still points at it.
	 */
	public void deleteAllForTraceConfigurationId(final int traceConfigurationId) {
		activeObjects.executeInTransaction(() -> {
			final MRUAO[] entities =
							activeObjects.find(
											MRUAO.class,
											Query.select()
															.where(ActiveObjectz.buildWhereStr("OT", "OI"),
																		 "trace-configuration", Integer.toString(traceConfigurationId)));
			activeObjects.delete(entities);
			return entities.length;
		});
	}

	/**
	 * Deletes every row of one user, across all configurations.
	 */
	public void deleteAllForUser(final String userKey) {
		activeObjects.executeInTransaction(() -> {
			final MRUAO[] entities =
					activeObjects.find(
							MRUAO.class,
							Query.select()
											.where(ActiveObjectz.buildWhereStr("U"),
														 userKey));
			activeObjects.delete(entities);
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private List<MRUAO> get(final ApplicationUser user) {
		final String userKey = user == null ? null : user.getKey(); // anonymous: no rows
		final MRUAO[] entities =
				activeObjects.executeInTransaction(() ->
					activeObjects.find(
						MRUAO.class,
						Query.select()
										.where(ActiveObjectz.buildWhereStr("OT", "U"),
													 "trace-configuration", userKey)
										.order("T DESC")));
		// Rows arrive sorted by timestamp descending, so index 0 is the most recent. They are
		// copied into an ArrayList so getMRUs can take sub-lists of it.
		final List<MRUAO> res = new ArrayList<>(entities.length);
		Collections.addAll(res, entities);
		return res;
	}
}
