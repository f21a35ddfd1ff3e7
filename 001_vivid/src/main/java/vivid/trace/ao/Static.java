/*
 * Shared helpers for ActiveObjects access: placeholder strings for parameterised SQL, a
 * transactional bulk delete, and a walk over every row of an entity table in fixed-size pages. The
 * string builders emit only '?' placeholders, so callers bind the values separately, in the same
 * order as the collection or the column names.
 */
package vivid.trace.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.slf4j.LoggerFactory;

public class Static {

    /**
     * Upper bound on rows per query in pagedExecution; a table of 2500 rows is read as pages of
     * 1024, 1024 and 452.
     */
    public static final int PAGED_EXECUTION_MAX_PAGE_SIZE = 1024;

    private Static() {
    }

    /**
     * Builds an <code>IN (...)</code> query part with one <code>?</code> placeholder per value.
     */
    public static String buildInStr(Collection<String> rowIds) {
        int size = rowIds.size();
        // Sizes 1 to 10 return constant strings and larger sizes fall through to the joined form;
        // an empty collection also falls through and yields ' IN ()'.
        if (size == 1) {
            return " IN (?)";
        } else if (size == 2) {
            return " IN (?, ?)";
        } else if (size == 3) {
            return " IN (?, ?, ?)";
        } else if (size == 4) {
            return " IN (?, ?, ?, ?)";
        } else if (size == 5) {
            return " IN (?, ?, ?, ?, ?)";
        } else if (size == 6) {
            return " IN (?, ?, ?, ?, ?, ?)";
        } else if (size == 7) {
            return " IN (?, ?, ?, ?, ?, ?, ?)";
        } else if (size == 8) {
            return " IN (?, ?, ?, ?, ?, ?, ?, ?)";
        } else if (size == 9) {
            return " IN (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else if (size == 10) {
            return " IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        } else {
            String qs = rowIds.stream().map(v -> "?").collect(Collectors.joining(", "));
            return " IN (" + qs + ")";
        }
    }

    /**
     * Builds a where clause of the form <code>column1 = ? AND column2 = ? ...</code> for the given column names.
     */
    public static String buildWhereStr(String... columnNames) {
        StringBuilder where = new StringBuilder();
        boolean first = true;
        for (String c : columnNames) {
            // The separator goes before every column except the first, so ('A', 'B') gives 'A = ?
            // AND B = ?'; no column names give an empty string.
            if (!first) {
                where.append(" AND ");
            }
            where.append(c);
            where.append(" = ?");
            first = false;
        }
        return where.toString();
    }

    public static void deleteEntities(ActiveObjects activeObjects, Entity[] entities) {
        activeObjects.executeInTransaction(() -> {
            activeObjects.delete(entities);
            return null;
        });
    }

    /**
     * Runs the task on every entity of the given class, fetching them page by page, and logs the elapsed time.
     */
    public static <T extends RawEntity<K>, K> void pagedExecution(
            ActiveObjects activeObjects,
            Class<T> clazz,
            Consumer<T> task,
            Class<?> caller) {
        // The count is taken once, before any page is read, and both the loop bound and the logged
        // total use this value.
        int count = activeObjects.count(clazz);
        long startTime = System.nanoTime();
        T[] page;
        // The offset advances by the number of rows actually returned. Ordering by ID keeps
        // consecutive pages from overlapping or skipping rows while the table is unchanged.
        for (int offset = 0; offset < count; offset += page.length) {
            page = activeObjects.find(
                    clazz,
                    Query.select().order("ID ASC")
                            .offset(offset)
                            .limit(PAGED_EXECUTION_MAX_PAGE_SIZE));
            // A null or empty page ends the loop early, for example when rows disappear after the
            // count was taken.
            if (page == null || page.length < 1) {
                break;
            }
            Arrays.stream(page).forEach(task);
        }
        long endTime = System.nanoTime();
        long nanos = endTime - startTime;
        // Nanoseconds become milliseconds with three decimals, so 2,500,000 ns is logged as 2.500.
        String millis = String.format("%.03f", nanos / 1000000.0);
        LoggerFactory.getLogger(caller)
                .warn("INFO: Paged execution for {} ActiveObjects objects took {} ms", count, millis);
    }

}
