/*
 * Applies access control entries to trace configurations, stored under the trace-configuration
 * object type with the configuration id as a string. Each entry's aspect is a
 * TraceConfigurationAccess level. canAccess loads the entries and asks ACLAlgorithm for one entry
 * the user matches at or above the requested level. effectiveAccess collects all matching entries
 * and keeps the highest, while set and setACL write entries back through AccessControls.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Named
public class TraceConfigurationAccessControl {

    /**
     * Access levels ordered viewer < editor < owner; an entry grants its own level and all lower
     * ones.
     */
    public enum TraceConfigurationAccess {
        VIEWER("viewer", 1),
        EDITOR("editor", 2),
        OWNER("owner", 3);

        final String value;
        private final int level;
        /**
         * Lookup from the stored aspect string to its level; the match is exact and
         * case-sensitive, and unknown or null aspects give none.
         */
        final private static io.vavr.collection.Map<String, TraceConfigurationAccess> byValue
                = Stream.ofAll(Arrays.asList(TraceConfigurationAccess.values())).toMap(v -> new Tuple2<>(v.value, v));

        TraceConfigurationAccess(final String key, final int level) {
            this.value = key;
            this.level = level;
        }

        public static Option<TraceConfigurationAccess> getByValue(String value) {
            return byValue.get(value);
        }

        /**
         * True when this requested level is no higher than the entry's level. For example, EDITOR
         * (2) is satisfied by an owner entry (3) but not by a viewer entry (1), and an undefined
         * entry level never satisfies.
         */
        public final boolean satisfies(final Option<TraceConfigurationAccess> aceAccess) {
            return aceAccess.isDefined() && level <= aceAccess.get().level;
        }

        public final boolean exceeds(final TraceConfigurationAccess extantLevel) {
            return level > extantLevel.level;
        }

        /**
         * Every aspect string in declaration order, used to select and replace all of a
         * configuration's entries at once.
         */
        protected final static List<String> all =
                Stream.ofAll(Arrays.asList(TraceConfigurationAccess.values())).map(x -> x.value).toJavaList();

        @Override
        public String toString() {
            return value.toLowerCase();
        }
    }

    private final AccessControls accessControls;
    private final ACLAlgorithm aclAlgorithm;
    public static final String TRACE_CONFIGURATION_AO_OBJECT_TYPE = "trace-configuration";

    @Inject
    public TraceConfigurationAccessControl(AccessControls accessControls, ACLAlgorithm aclAlgorithm) {
        this.accessControls = accessControls;
        this.aclAlgorithm = aclAlgorithm;
    }

    public boolean canAccess(int traceConfigurationId, ApplicationUser user, TraceConfigurationAccess requestedLevel) {
        return canAccessPlusAcl(traceConfigurationId, user, requestedLevel)._1;
    }

    /**
     * Returns the loaded entries with the verdict so callers can reuse them without a second read.
     */
    public Tuple2<Boolean, Collection<java.util.Map<String, String>>> canAccessPlusAcl(
            int traceConfigurationId, ApplicationUser user, TraceConfigurationAccess requestedLevel) {
        Collection<java.util.Map<String, String>> acl = getAcl(traceConfigurationId);
        boolean canAccess = aclAlgorithm.hasAccessP(acl, user, requestedLevel::satisfies);
        return new Tuple2<>(canAccess, acl);
    }

    private static Collection<java.util.Map<String, String>> defaultACL(ApplicationUser user) {
        return Collections.singletonList(AccessControls.makeInterchangeValue(
                "user", user.getKey()));
    }

    public void delete(Integer traceConfigurationId) {
        accessControls.deleteObject(TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceConfigurationId.toString());
    }

    /**
     * VIEWER::satisfies accepts any defined level, so this gathers every entry the user matches.
     * Example: matching viewer and owner entries give OWNER, and no match gives none.
     */
    public Option<TraceConfigurationAccess> effectiveAccess(int traceConfigurationId, ApplicationUser user) {

        Collection<java.util.Map<String, String>> aces =
                aclAlgorithm.accessAcesP(getAcl(traceConfigurationId), user, TraceConfigurationAccess.VIEWER::satisfies,
                        ACLAlgorithm.Mode.ALL_ACES);

        Option<TraceConfigurationAccess> effectiveAccess = Option.none();
        for (java.util.Map<String, String> ace: aces) {
            Option<TraceConfigurationAccess> access = TraceConfigurationAccess.getByValue(ace.get("aspect"));
            if (access.isDefined()) {
                final boolean isHigher = effectiveAccess.isEmpty() || access.get().exceeds(effectiveAccess.get());
                if (isHigher) {
                    effectiveAccess = access;
                }
            }
        }
        return effectiveAccess;
    }

    public Collection<java.util.Map<String, String>> getAcl(int traceConfigurationId) {
        return accessControls.getValues(TRACE_CONFIGURATION_AO_OBJECT_TYPE, Integer.toString(traceConfigurationId), TraceConfigurationAccess.all);
    }

    /**
     * Compares case-insensitively, so an OWNER aspect counts here even though getByValue would not
     * resolve it; a null aspect does not count.
     */
    public boolean hasAtLeastOneOwner(final Collection<java.util.Map<String, String>> acl) {
        for (java.util.Map<String, String> ace: acl) {
            String aspect = ace.get("aspect");
            if (TraceConfigurationAccess.OWNER.value.equalsIgnoreCase(aspect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces just this aspect's entries with a single user entry for the given user, so earlier
     * principals at that level are dropped.
     */
    public void set(Integer traceId, ApplicationUser user, TraceConfigurationAccess traceConfigurationAccess) {
        accessControls.setValues(TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceId.toString(), traceConfigurationAccess.value,
                defaultACL(user));
    }

    /**
     * Replaces the configuration's entries at every level with the given list, each entry carrying
     * its own aspect.
     */
    public void setACL(String traceId, Collection<java.util.Map<String, String>> acl) {
        accessControls.setValues(TRACE_CONFIGURATION_AO_OBJECT_TYPE, traceId, acl, TraceConfigurationAccess.all);
    }
}
