package vivid.lib.atlassian;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ActiveObjectz {

  public static final int PAGED_EXECUTION_MAX_PAGE_SIZE = 1024;
  public static final String VTE_19_DETAIL_KEY_ACTIVE_OBJECTS_ENTITY = "active-objects-entity";

  private ActiveObjectz() {}

  /**
   * For building ActiveObjects queries.
   * <p>
   * Will build the text in an IN clause like:
   * <p>
   * IN (?, ?, ?)
   * <p>
   * for the length of the supplied values collection.
   */
  public static String buildInStr(final Collection<String> values) {
    // Sizes 1 to 10 return fixed text; other sizes build the list, so an empty collection yields "
    // IN ()".
    final int size = values.size();
    if (size == 1)  return " IN (?)";
    if (size == 2)  return " IN (?, ?)";
    if (size == 3)  return " IN (?, ?, ?)";
    if (size == 4)  return " IN (?, ?, ?, ?)";
    if (size == 5)  return " IN (?, ?, ?, ?, ?)";
    if (size == 6)  return " IN (?, ?, ?, ?, ?, ?)";
    if (size == 7)  return " IN (?, ?, ?, ?, ?, ?, ?)";
    if (size == 8)  return " IN (?, ?, ?, ?, ?, ?, ?, ?)";
    if (size == 9)  return " IN (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    if (size == 10) return " IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    final String qs = values.stream().map(v -> "?").collect(Collectors.joining(", "));
    return " IN (" + qs + ")";
  }

  /**
   * For building ActiveObjects queries.
   * <p>
   * Builds the text of a where clause out of the given column names, like:
   * <p>
   * x = ? AND y = ? AND z = ?
   * <p>
   * The 'WHERE' token itself is not included. Column names are inserted as given.
   */
  public static String buildWhereStr(final String... columnNames) {
    // No column names yields an empty string.
    final StringBuilder where = new StringBuilder();
    boolean first = true;
    for (final String c : columnNames) {
      if (!first) where.append(" AND ");
      where.append(c);
      where.append(" = ?");
      first = false;
    }
    return where.toString();
  }

  public static void deleteEntities(final ActiveObjects activeObjects, final Entity[] entities) {
    // Deletes all given entities in one transaction, so they are removed together or not at all.
    activeObjects.executeInTransaction(
      () -> {
        activeObjects.delete(entities);
        return null;
      }
    );
  }

  /**
   * Visits every entity of clazz in ascending ID order, one page of at most
   * PAGED_EXECUTION_MAX_PAGE_SIZE at a time, then logs the elapsed time.
   */
  public static <T extends RawEntity<K>, K> void pagedExecution(final ActiveObjects activeObjects, final Class<T> clazz, final Consumer<T> task, final Class<?> caller) {
    // Count is taken once; the loop ends at that count or at the first empty page.
    final int count = activeObjects.count(clazz);
    final long startTime = System.nanoTime();
    T[] page;
    // The offset advances by the rows actually returned, e.g. count 2500 reads pages at 0, 1024
    // and 2048.
    for (int offset = 0; offset < count; offset += page.length) {
      page = activeObjects.find(clazz,
        Query.select()
          .order("ID ASC")
          .offset(offset)
          .limit(PAGED_EXECUTION_MAX_PAGE_SIZE)
      );
      if ((page == null) || (page.length < 1)) break;
      Arrays.stream(page).forEach(task);
    }
    final long endTime = System.nanoTime();
    final long nanos = endTime - startTime;
    // Three decimals, e.g. 1,234,567 ns is logged as "1.235".
    final String millis = String.format("%.03f", nanos / 1_000_000.0D);
    LoggerFactory.getLogger(caller).warn("INFO: Paged execution for {} ActiveObjects objects took {} ms", count, millis);
  }
}
