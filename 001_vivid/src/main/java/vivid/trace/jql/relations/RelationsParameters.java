/*
 * Turns the raw, possibly repeated arguments of a relations JQL function into validated search
 * settings: an optional distance, an inclusive flag, the effective directions, the effective
 * artifact type IDs, the effective issue link type IDs and the seed issues to start from. The
 * nested Builder appends each argument to a per-parameter list as it is parsed, and build() hands
 * the Builder to the constructor, which runs the Builder's validate methods in a fixed order and
 * stores their results. Problems are not thrown; each validator reports into the optional message
 * set and then falls back to a default. Directions are validated before issue link types because
 * the link type checks use them to decide which warnings apply.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.HashMultimap;
import io.vavr.collection.Multimap;
import io.vavr.collection.Stream;
import io.vavr.collection.Traversable;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.lib.Primitives;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE10JqlFunctionAtLeastOneEffectiveDirection;
import vivid.lib.messages.VTE11JqlFunctionIntegerOutOfRange;
import vivid.lib.messages.VTE12JqlFunctionCouldNotGetSearchResults;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE1JqlFunctionParameterValuesNotFound;
import vivid.lib.messages.VTE32ArtifactTypeAmbiguous;
import vivid.lib.messages.VTE6JqlFunctionJqlQueryError;
import vivid.lib.messages.VTE7JqlFunctionParameterAtMostOnce;
import vivid.lib.messages.VTE8JqlFunctionIssueLinkTypeAmbiguous;
import vivid.lib.messages.VTW11JqlFunctionJqlQueryWarning;
import vivid.lib.messages.VTW16NoEffectiveIssueLinkTypes;
import vivid.lib.messages.VTW19JqlFunctionParameterDeprecated;
import vivid.lib.messages.VTW5JqlFunctionIssueLinkTypesWithoutDirection;
import vivid.trace.components.Factory;
import vivid.trace.customfield.Direction;
import vivid.trace.jira.lib.Jira;

/**
 * Holds the validated results. Instances come from Builder.build, and every field is assigned
 * once, in the constructor.
 */
public class RelationsParameters {

    /**
     * Parameter names as users write them, passed into the error and warning messages so that a
     * report names the offending argument.
     */
    public static final String ARTIFACT_TYPE_PARAMETER_NAME = "artifactType";
    public static final String DIRECTION_PARAMETER_NAME = "direction";
    public static final String DISTANCE_PARAMETER_NAME = "distance";
    public static final String INCLUSIVE_PARAMETER_NAME = "inclusive";
    public static final String ISSUE_LINK_TYPE_PARAMETER_NAME = "issueLinkType";
    public static final String JQL_PARAMETER_NAME = "jql";
    public static final String PROJECT_CONFIG_PARAMETER_NAME = "projectConfig";

    /**
     * ADDITIVE starts from an empty selection and adds the listed values. SUBTRACTIVE starts from
     * every known value and removes the listed ones. For artifact and link types given without a
     * mode, SUBTRACTIVE applies.
     */
    public enum Mode {
        ADDITIVE,
        SUBTRACTIVE
    };

    /**
     * True when the deprecated projectConfig argument was given. Here it only triggers a warning
     * and is kept for reporting.
     */
    private final boolean projectConfigDeprecatedFlag;

    /**
     * Empty when no distance was given, or when the given one was repeated or invalid.
     */
    private final Option<Integer> distance;

    /**
     * Issue type IDs, as strings, that remain after the mode and the listed identifiers are
     * applied.
     */
    private final Collection<String> effectiveArtifactTypes;

    /**
     * Issue link type IDs that remain after the mode and the listed identifiers are applied.
     */
    private final Collection<Long> effectiveIssueLinkTypes;

    private final EnumSet<Direction> effectiveDirections;

    private final boolean inclusive;

    /**
     * The three full-complement flags are true when the matching filter does not narrow the
     * search, computed from the effective sets above.
     */
    private final boolean isArtifactTypesFullComplement;

    private final boolean isDirectionsFullComplement;

    private final boolean isIssueLinkTypesFullComplement;

    /**
     * Taken from the raw arguments, so it is true even when every literal and query failed to
     * yield an issue.
     */
    private final boolean isSeedIssuesSpecified;

    /**
     * Resolved issue literals first, then the results of each JQL query in turn, with no
     * duplicates removed.
     */
    private final Iterable<Issue> seedIssues;

    /**
     * Taken as is from the Builder; it defaults to a DefaultInclusiveStrategy unless
     * setInclusiveStrategy replaced it.
     */
    private final InclusiveStrategy inclusiveStrategy;

    /**
     * Validation runs in this order, and messages are added in the same order. Directions must
     * come before issue link types, and the full-complement flags must come after the sets they
     * inspect.
     */
    public RelationsParameters(Builder builder, Option<MessageSet> messageSetOption, Factory f, ApplicationUser searcher, String functionName) {
        this.distance = builder.validateDistance(messageSetOption, functionName, f);
        this.effectiveArtifactTypes = builder.validateArtifactTypes(messageSetOption, functionName, f);
        this.effectiveDirections = builder.validateDirections(messageSetOption, functionName, f);
        // Uses the directions just computed, to warn when link types and link directions do not
        // fit together.
        this.effectiveIssueLinkTypes = builder.validateIssueLinkTypes(this.effectiveDirections, f, messageSetOption, functionName);
        this.inclusive = builder.validateInclusive(messageSetOption, functionName, f);
        this.isArtifactTypesFullComplement = calculateIsArtifactTypesFullComplement(builder, this.effectiveArtifactTypes, f);
        this.isDirectionsFullComplement = calculateIsDirectionsFullComplement(this.effectiveDirections);
        this.isIssueLinkTypesFullComplement = calculateIsIssueLinkTypesFullComplement(builder, this.effectiveIssueLinkTypes, f);
        // Same test as Builder.hasAnySeedIssues, applied to the raw inputs before any lookup.
        this.isSeedIssuesSpecified = !builder.issueLiterals.isEmpty() || !builder.jqlQueries.isEmpty();
        this.projectConfigDeprecatedFlag = builder.validateProjectConfig(messageSetOption, functionName, f);
        this.seedIssues = builder.validateSeedIssues(searcher, messageSetOption, f, functionName);
        this.inclusiveStrategy = builder.inclusiveStrategy;
    }

    /**
     * Maps each artifact type's name to its ID. Callers use only the values, as the full starting
     * set for SUBTRACTIVE mode.
     */
    private static Map<String, String> artifactTypesIdMap(IssueTypeManager issueTypeManager) {
        Collection<IssueType> issueTypes = Jira.allArtifactTypes(issueTypeManager);
        Map<String, String> idMap = new HashMap<>();
        for (IssueType i : issueTypes) {
            idMap.put(i.getName(), i.getId());
        }
        return idMap;
    }

    /**
     * Keys each artifact type by its lowercased name. withSeq keeps every ID under a key, so two
     * types whose names differ only in case share one key with two IDs, which
     * validateArtifactTypes reports as ambiguous.
     */
    private static Multimap<String,String> artifactTypesIdentifierMap(IssueTypeManager issueTypeManager) {
        return HashMultimap.withSeq().ofEntries(Stream.ofAll(Jira.allArtifactTypes(issueTypeManager)).flatMap(artifactType -> {
            return Stream.of(
                    new Tuple2<>(artifactType.getName().toLowerCase(), artifactType.getId()));
        }));
    }

    /**
     * With no artifact types listed, the filter is treated as full. Otherwise the effective IDs
     * must match all issue types in count and in content. Example: five types, with "Bug" removed
     * subtractively, gives 4 against 5, so the result is false.
     */
    private static boolean calculateIsArtifactTypesFullComplement(Builder builder, Collection<String> effectiveArtifactTypes, Factory f) {
        if (builder.artifactTypes.isEmpty()) {
            return true;
        }
        Collection<IssueType> all = f.issueTypeManager.getIssueTypes();
        if (all.size() != effectiveArtifactTypes.size()) {
            return false;
        }
        for (IssueType at : all) {
            if (!effectiveArtifactTypes.contains(at.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every Direction constant is present. This is the case when no direction
     * argument was given, since validateDirections then starts from allOf.
     */
    private static boolean calculateIsDirectionsFullComplement(EnumSet<Direction> effectiveDirections) {
        return effectiveDirections.containsAll(EnumSet.allOf(Direction.class));
    }

    /**
     * Same test as for artifact types: no link types listed means full; otherwise the count and
     * every ID must match all link types.
     */
    private static boolean calculateIsIssueLinkTypesFullComplement(Builder builder, Collection<Long> effectiveIssueLinkTypes, Factory f) {
        if (builder.issueLinkTypes.isEmpty()) {
            return true;
        }
        Collection<IssueLinkType> all = f.issueLinkTypeManager.getIssueLinkTypes();
        if (all.size() != effectiveIssueLinkTypes.size()) {
            return false;
        }
        for (IssueLinkType ilt : all) {
            if (!effectiveIssueLinkTypes.contains(ilt.getId())) {
                return false;
            }
        }
        return true;
    }

    public Option<Integer> getDistance() {
        return this.distance;
    }

    public Collection<String> getEffectiveArtifactTypes() {
        return this.effectiveArtifactTypes;
    }

    public EnumSet<Direction> getEffectiveDirections() {
        return this.effectiveDirections;
    }

    public Collection<Long> getEffectiveIssueLinkTypes() {
        return this.effectiveIssueLinkTypes;
    }

    public InclusiveStrategy getInclusiveStrategy() {
        return this.inclusiveStrategy;
    }

    public Iterable<Issue> getSeedIssues() {
        return this.seedIssues;
    }

    public boolean isArtifactTypesFullComplement() {
        return this.isArtifactTypesFullComplement;
    }

    public boolean isDirectionsFullComplement() {
        return this.isDirectionsFullComplement;
    }

    public boolean isInclusive() {
        return this.inclusive;
    }

    public boolean isIssueLinkTypesFullComplement() {
        return this.isIssueLinkTypesFullComplement;
    }

    public boolean isProjectConfigDeprecatedFlag() {
        return this.projectConfigDeprecatedFlag;
    }

    public boolean isSeedIssuesSpecified() {
        return this.isSeedIssuesSpecified;
    }

    @Override
    public String toString() {
        return "RelationsParameters{" +
                "effectiveArtifactTypes=" + this.effectiveArtifactTypes +
                ", effectiveDirections=" + this.effectiveDirections +
                ", effectiveIssueLinkTypes=" + this.effectiveIssueLinkTypes +
                ", distance=" + this.distance +
                ", inclusive=" + this.inclusive +
                ", isSeedIssuesSpecified=" + this.isSeedIssuesSpecified() +
                ", projectConfig=" + this.projectConfigDeprecatedFlag +
                ", seedIssues=" + this.seedIssues + '}';
    }

    /**
     * Collects arguments in call order. Repeats are appended rather than overwritten, so the
     * validators can report a parameter given more than once.
     */
    public static class Builder {

        private boolean projectConfigDeprecatedFlag = false;

        /**
         * More than one entry here is an error. A single entry picks the mode used in
         * validateArtifactTypes.
         */
        private final List<Mode> artifactTypeModes = new ArrayList<>();

        /**
         * Raw identifiers, each either an issue type ID or a name matched without regard to case.
         */
        private final List<String> artifactTypes = new ArrayList<>();

        private final List<Mode> directionModes = new ArrayList<>();

        /**
         * Only has an effect when exactly one direction mode is recorded.
         */
        private final List<Direction> directions = new ArrayList<>();

        /**
         * Kept as text so that parse failures can be reported in validateDistance rather than at
         * argument parsing.
         */
        private final List<String> distances = new ArrayList<>();

        private final List<Boolean> inclusives = new ArrayList<>();

        /**
         * Package-private, like jqlQueries, because the constructor reads them to set
         * isSeedIssuesSpecified.
         */
        final List<String> issueLiterals = new ArrayList<>();

        private final List<Mode> issueLinkTypeModes = new ArrayList<>();

        /**
         * Raw identifiers, each a numeric ID, a name, or an inward or outward phrase, matched
         * without regard to case.
         */
        private final List<String> issueLinkTypes = new ArrayList<>();

        final List<String> jqlQueries = new ArrayList<>();

        /**
         * Not part of equals or hashCode; it is copied to the built object without validation.
         */
        InclusiveStrategy inclusiveStrategy = new DefaultInclusiveStrategy();

        public Builder artifactType(Mode mode) {
            this.artifactTypeModes.add(mode);
            return this;
        }

        public Builder artifactType(String t) {
            this.artifactTypes.add(t);
            return this;
        }

        public Builder direction(Mode mode) {
            this.directionModes.add(mode);
            return this;
        }

        public Builder direction(Direction d) {
            this.directions.add(d);
            return this;
        }

        /**
         * Parsed and range-checked only when build() runs.
         */
        public Builder distance(String dist) {
            this.distances.add(dist);
            return this;
        }

        public Builder inclusive(boolean val) {
            this.inclusives.add(val);
            return this;
        }

        /**
         * An issue key or ID, resolved later through Jira.issueForArg on behalf of the searcher.
         */
        public Builder issue(String issue) {
            this.issueLiterals.add(issue);
            return this;
        }

        public Builder issueLinkType(Mode mode) {
            this.issueLinkTypeModes.add(mode);
            return this;
        }

        public Builder issueLinkType(String t) {
            this.issueLinkTypes.add(t);
            return this;
        }

        public Builder jql(String jql) {
            this.jqlQueries.add(jql);
            return this;
        }

        /**
         * Marks the deprecated projectConfig argument; build() then adds a deprecation warning.
         */
        public Builder projectConfig() {
            this.projectConfigDeprecatedFlag = true;
            return this;
        }

        /**
         * All validation, issue lookup and JQL searching happens here, on behalf of the searcher.
         * The Builder's lists are read but not changed.
         */
        public RelationsParameters build(Option<MessageSet> messageSetOption, ApplicationUser searcher, Factory f, String functionName) {
            return new RelationsParameters(this, messageSetOption, f, searcher, functionName);
        }

        /**
         * Lists only the parameters that received values; the projectConfig flag is always shown.
         */
        @Override
        public String toString() {
            List<String> m = new ArrayList<>();

            if (!this.artifactTypeModes.isEmpty()) {
                m.add("artifactTypeModes=" + this.artifactTypeModes);
            }
            if (!this.artifactTypes.isEmpty()) {
                m.add("artifactTypes=" + this.artifactTypes);
            }
            if (!this.directionModes.isEmpty()) {
                m.add("directionModes=" + this.directionModes);
            }
            if (!this.directions.isEmpty()) {
                m.add("directions=" + this.directions);
            }
            if (!this.distances.isEmpty()) {
                m.add("distances=" + this.distances);
            }
            if (!this.inclusives.isEmpty()) {
                m.add("inclusives=" + this.inclusives);
            }
            if (!this.issueLiterals.isEmpty()) {
                m.add("issueLiterals=" + this.issueLiterals);
            }
            if (!this.issueLinkTypeModes.isEmpty()) {
                m.add("issueLinkTypeModes=" + this.issueLinkTypeModes);
            }
            if (!this.issueLinkTypes.isEmpty()) {
                m.add("issueLinkTypes=" + this.issueLinkTypes);
            }
            if (!this.jqlQueries.isEmpty()) {
                m.add("jqlQueries=" + this.jqlQueries);
            }

            m.add("projectConfigDeprecatedFlag=" + this.projectConfigDeprecatedFlag);

            return "Builder{" + String.join(", ", m) + "}";
        }

        /**
         * Two builders are equal when they hold the same raw arguments in the same order. The
         * inclusive strategy is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Builder builder = (Builder) o;
            if (this.projectConfigDeprecatedFlag != builder.projectConfigDeprecatedFlag) return false;
            if (!this.artifactTypeModes.equals(builder.artifactTypeModes)) return false;
            if (!this.artifactTypes.equals(builder.artifactTypes)) return false;
            if (!this.directionModes.equals(builder.directionModes)) return false;
            if (!this.directions.equals(builder.directions)) return false;
            if (!this.distances.equals(builder.distances)) return false;
            if (!this.inclusives.equals(builder.inclusives)) return false;
            if (!this.issueLinkTypeModes.equals(builder.issueLinkTypeModes)) return false;
            if (!this.issueLinkTypes.equals(builder.issueLinkTypes)) return false;
            if (!this.issueLiterals.equals(builder.issueLiterals)) return false;
            return this.jqlQueries.equals(builder.jqlQueries);
        }

        /**
         * Combines the same fields that equals compares, so equal builders hash alike.
         */
        @Override
        public int hashCode() {
            int result = this.directionModes.hashCode();
            result = 31 * result + this.artifactTypeModes.hashCode();
            result = 31 * result + this.artifactTypes.hashCode();
            result = 31 * result + this.directions.hashCode();
            result = 31 * result + this.distances.hashCode();
            result = 31 * result + this.inclusives.hashCode();
            result = 31 * result + this.issueLiterals.hashCode();
            result = 31 * result + this.issueLinkTypeModes.hashCode();
            result = 31 * result + this.issueLinkTypes.hashCode();
            result = 31 * result + this.jqlQueries.hashCode();
            result = 31 * result + (this.projectConfigDeprecatedFlag ? 1 : 0);
            return result;
        }

        /**
         * True when either a direction mode or a plain direction was given.
         */
        public boolean hasAnyDirection() {
            return !this.directionModes.isEmpty() || !this.directions.isEmpty();
        }

        public boolean hasAnyInclusive() {
            return !this.inclusives.isEmpty();
        }

        public boolean hasAnyIssueLiterals() {
            return !this.issueLiterals.isEmpty();
        }

        public boolean hasAnyJqlQueries() {
            return !this.jqlQueries.isEmpty();
        }

        public boolean hasAnySeedIssues() {
            return !this.issueLiterals.isEmpty() || !this.jqlQueries.isEmpty();
        }

        /**
         * Maps each link type's name to its ID. Only the values are used, as the full starting set
         * for SUBTRACTIVE mode.
         */
        private static Map<String, Long> issueLinkTypesIdMap(IssueLinkTypeManager issueLinkTypeManager) {
            Collection<IssueLinkType> issueLinkTypes = Jira.allIssueLinkTypes(issueLinkTypeManager);
            Map<String, Long> idMap = new HashMap<>();
            for (IssueLinkType i : issueLinkTypes) {
                idMap.put(i.getName(), i.getId());
            }
            return idMap;
        }

        /**
         * Each link type adds three keys: its name, inward phrase and outward phrase, all
         * lowercased. One ID can appear twice under a key. For example, a type named "Relates"
         * with outward phrase "relates" puts its ID twice under "relates", and
         * validateIssueLinkTypes collapses the repeat.
         */
        private static Multimap<String, Long> issueLinkTypesIdentifierMap(IssueLinkTypeManager issueLinkTypeManager) {
            return HashMultimap.withSeq().ofEntries(Stream.ofAll(Jira.allIssueLinkTypes(issueLinkTypeManager)).flatMap(issueLinkType -> {
                return Stream.of(
                        new Tuple2<>(issueLinkType.getName().toLowerCase(), issueLinkType.getId()),
                        new Tuple2<>(issueLinkType.getInward().toLowerCase(), issueLinkType.getId()),
                        new Tuple2<>(issueLinkType.getOutward().toLowerCase(), issueLinkType.getId()));
            }));
        }

        /**
         * Must be called before build() for the chosen strategy to reach the built parameters.
         */
        public void setInclusiveStrategy(InclusiveStrategy inclusiveStrategy) {
            this.inclusiveStrategy = inclusiveStrategy;
        }

        /**
         * Works in three steps. It picks a starting set from the mode, resolves each identifier to
         * an ID, then adds or removes the distinct IDs. Example with Bug(1), Task(2) and Story(3):
         * ADDITIVE plus "task" and "Bug" starts empty and yields IDs 2 and 1. With no mode, "Bug"
         * starts from all three and yields 2 and 3.
         */
        private Collection<String> validateArtifactTypes(Option<MessageSet> messageSetOption, String functionName, Factory f) {
            Map<String, String> issueTypeNameToIds = artifactTypesIdMap(f.issueTypeManager);
            Mode mode = Mode.SUBTRACTIVE;
            // A live view of the map's values. In SUBTRACTIVE mode the removals below go through
            // this view.
            Collection<String> effectiveArtifactTypes = issueTypeNameToIds.values();
            if (this.artifactTypeModes.size() == 1) {
                mode = this.artifactTypeModes.get(0);
                switch (mode) {
                    case ADDITIVE:
                        // ADDITIVE needs its own list because a HashMap values view does not
                        // support add.
                        effectiveArtifactTypes = new ArrayList<>();
                        break;
                    case SUBTRACTIVE:
                        effectiveArtifactTypes = issueTypeNameToIds.values();
                        break;
                }
            } else if (this.artifactTypeModes.size() > 1) {
                MessageSet.addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(f.i18nResolverAdapterOption, functionName, ARTIFACT_TYPE_PARAMETER_NAME));
                return effectiveArtifactTypes;
            }
            List<String> artifactTypeIds = new ArrayList<>();
            boolean hasAmbiguityErrors = false;
            Collection<String> unknowns = new ArrayList<>();
            Multimap<String, String> artifactTypeMap = artifactTypesIdentifierMap(f.issueTypeManager);
            for (String i : this.artifactTypes) {
                // Tries the identifier as an issue type ID first; a null result falls through to
                // the name lookup.
                IssueType issueType = f.issueTypeManager.getIssueType(i);
                if (issueType != null) {
                    artifactTypeIds.add(issueType.getId());
                } else {
                    String at = i.toLowerCase();
                    if (artifactTypeMap.containsKey(at)) {
                        Option<Traversable<String>> valuesOpt = artifactTypeMap.get(at);
                        if (valuesOpt.isEmpty() || valuesOpt.get().size() == 0) {
                            MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption, "Unexpected condition: Artifact type \"" + at + "\" key doesn't map to any values."));
                            return Collections.emptyList();
                        } else if (valuesOpt.get().size() == 1) {
                            artifactTypeIds.add(valuesOpt.get().iterator().next());
                        } else {
                            hasAmbiguityErrors = true;
                            Set<String> ambiguities = new TreeSet<>();
                            for (String v : valuesOpt.get()) {
                                ambiguities.add("\"" + f.issueTypeManager.getIssueType(v).getName() + "\" (ID " + v + ")");
                            }
                            MessageSet.addMessageTo(messageSetOption, VTE32ArtifactTypeAmbiguous.message(f.i18nResolverAdapterOption, i, ambiguities));
                        }
                    } else {
                        // Unknown identifiers are collected and reported in a single message after
                        // the loop.
                        unknowns.add(i);
                    }
                }
            }
            // After any ambiguity, no identifier is applied and the unknown check is skipped, so
            // only ambiguity messages appear.
            if (hasAmbiguityErrors) {
                return effectiveArtifactTypes;
            }
            if (!unknowns.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(f.i18nResolverAdapterOption, functionName, I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.phrase.artifact-types"), unknowns));
                return effectiveArtifactTypes;
            }
            // Deduplicates, so an ID given directly and also reached by its name is added or
            // removed only once.
            Set<String> distinct = new HashSet<>(artifactTypeIds);

            for (String i : distinct) {
                switch (mode) {
                    case ADDITIVE:
                        effectiveArtifactTypes.add(i);
                        break;
                    case SUBTRACTIVE:
                        effectiveArtifactTypes.remove(i);
                        break;
                    // Only reachable if Mode gains more constants.
                    default:
                        MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption, "Unknown mode found while calculating effective artifact types: '" + mode + "'"));
                }
            }

            return effectiveArtifactTypes;
        }

        /**
         * With no mode given, every direction applies and any listed directions are not consulted.
         * ADDITIVE keeps only the listed directions; SUBTRACTIVE keeps their complement. Example:
         * SUBTRACTIVE with INWARD_ISSUE_LINKS yields every other direction. An empty result is
         * reported but still returned.
         */
        public EnumSet<Direction> validateDirections(Option<MessageSet> messageSetOption, String functionName, Factory f) {
            EnumSet<Direction> effectiveDirections = EnumSet.allOf(Direction.class);
            if (this.directionModes.size() == 1) {
                Mode mode = this.directionModes.get(0);
                if (mode == Mode.ADDITIVE) {
                    effectiveDirections = Primitives.copyOfEnumSet(Direction.class, this.directions);
                } else {
                    effectiveDirections = EnumSet.complementOf(Primitives.copyOfEnumSet(Direction.class, this.directions));
                }
            } else if (this.directionModes.size() > 1) {
                // Repeated modes leave every direction in effect.
                MessageSet.addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(f.i18nResolverAdapterOption, functionName, DIRECTION_PARAMETER_NAME));
                return effectiveDirections;
            }

            if (effectiveDirections.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTE10JqlFunctionAtLeastOneEffectiveDirection.message(f.i18nResolverAdapterOption, functionName, DIRECTION_PARAMETER_NAME));
            }

            return effectiveDirections;
        }

        /**
         * parseInt throws NumberFormatException, which is an IllegalArgumentException, so
         * non-numeric text, values beyond int range and the negatives rejected below all reach the
         * same catch. Examples: "2" gives Some(2), "0" gives Some(0), and "-1", "two" or
         * "3000000000" give an error and none.
         */
        private Option<Integer> validateDistance(Option<MessageSet> messageSetOption, String functionName, Factory f) {
            if (this.distances.size() == 1) {
                try {
                    Integer i = Integer.parseInt(this.distances.get(0));
                    if (i < 0) {
                        throw new IllegalArgumentException();
                    }
                    return Option.of(i);
                } catch (IllegalArgumentException e) {
                    MessageSet.addMessageTo(messageSetOption, VTE11JqlFunctionIntegerOutOfRange.message(f.i18nResolverAdapterOption, functionName, DISTANCE_PARAMETER_NAME, 0, Integer.MAX_VALUE));
                }
            } else if (this.distances.size() > 1) {
                MessageSet.addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(f.i18nResolverAdapterOption, functionName, DISTANCE_PARAMETER_NAME));
            }

            return Option.none();
        }

        /**
         * Defaults to true when the argument is absent, and also when it was repeated.
         */
        private boolean validateInclusive(Option<MessageSet> messageSetOption, String functionName, Factory f) {
            boolean v = true;
            if (this.inclusives.size() == 1) {
                v = this.inclusives.get(0);
            } else if (this.inclusives.size() > 1) {
                MessageSet.addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(f.i18nResolverAdapterOption, functionName, INCLUSIVE_PARAMETER_NAME));
            }
            return v;
        }

        /**
         * Mirrors validateArtifactTypes, with two differences. An identifier is first read as a
         * numeric link type ID, and otherwise matched against names and inward and outward
         * phrases. After the mode is applied, the result is checked against the effective
         * directions to add warnings.
         */
        private Collection<Long> validateIssueLinkTypes(
                EnumSet<Direction> effectiveDirections,
                Factory f,
                Option<MessageSet> messageSetOption,
                String functionName) {
            Map<String, Long> issueLinkTypeNameToIds = issueLinkTypesIdMap(f.issueLinkTypeManager);
            Mode mode = Mode.SUBTRACTIVE;
            Collection<Long> effectiveIssueLinkTypes = issueLinkTypeNameToIds.values();
            if (this.issueLinkTypeModes.size() == 1) {
                mode = this.issueLinkTypeModes.get(0);
                switch (mode) {
                    case ADDITIVE:
                        effectiveIssueLinkTypes = new ArrayList<>();
                        break;
                    case SUBTRACTIVE:
                        effectiveIssueLinkTypes = issueLinkTypeNameToIds.values();
                        break;
                }
            } else if (this.issueLinkTypeModes.size() > 1) {
                MessageSet.addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(f.i18nResolverAdapterOption, functionName, ISSUE_LINK_TYPE_PARAMETER_NAME));
                return effectiveIssueLinkTypes;
            }
            List<Long> issueLinkTypeIds = new ArrayList<>();
            boolean hasAmbiguityErrors = false;
            Collection<String> unknowns = new ArrayList<>();
            Multimap<String, Long> issueLinkTypeMap = issueLinkTypesIdentifierMap(f.issueLinkTypeManager);
            for (String i : this.issueLinkTypes) {
                // When this yields null, the identifier is not looked up as an ID and goes
                // straight to the name and phrase lookup.
                Long issueLinkTypeId = Primitives.asLong(i);
                IssueLinkType issueLinkType = null;
                if (issueLinkTypeId != null) {
                    issueLinkType = f.issueLinkTypeManager.getIssueLinkType(issueLinkTypeId);
                }
                if (issueLinkType != null) {
                    issueLinkTypeIds.add(issueLinkType.getId());
                } else {
                    String ilt = i.toLowerCase();
                    if (issueLinkTypeMap.containsKey(ilt)) {
                        // The TreeSet collapses one type matching the key more than once, so only
                        // distinct types count as interpretations.
                        Set<Long> issueLinkTypeInterpretations = new TreeSet<>();
                        for (Long v : issueLinkTypeMap.get(ilt).get()) {
                            issueLinkTypeInterpretations.add(v);
                        }
                        if (issueLinkTypeInterpretations.isEmpty()) {
                            MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption, "Unexpected condition: Issue link type \"" + ilt + "\" key doesn't map to any values."));
                            return Collections.emptyList();
                        } else if (issueLinkTypeInterpretations.size() == 1) {
                            issueLinkTypeIds.add(issueLinkTypeInterpretations.iterator().next());
                        } else {
                            hasAmbiguityErrors = true;
                            // Each candidate is described by name and ID and gathered into an
                            // unordered set for the message.
                            Set<String> ambiguities = issueLinkTypeInterpretations.stream().map(id -> "\"" + f.issueLinkTypeManager.getIssueLinkType(id).getName() + "\" (ID " + id + ")").collect(Collectors.toSet());
                            MessageSet.addMessageTo(messageSetOption, VTE8JqlFunctionIssueLinkTypeAmbiguous.message(f.i18nResolverAdapterOption, functionName, i, ambiguities));
                        }
                    } else {
                        unknowns.add(i);
                    }
                }
            }
            if (hasAmbiguityErrors) {
                return effectiveIssueLinkTypes;
            }
            if (!unknowns.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(f.i18nResolverAdapterOption, functionName, I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.phrase.issue-link-types"), unknowns));
                return effectiveIssueLinkTypes;
            }
            // Deduplicates, so the same type given by ID and by phrase is applied once.
            Set<Long> distinct = new HashSet<>(issueLinkTypeIds);
            for (Long i : distinct) {
                switch (mode) {
                    case ADDITIVE:
                        effectiveIssueLinkTypes.add(i);
                        break;
                    case SUBTRACTIVE:
                        effectiveIssueLinkTypes.remove(i);
                        break;
                    default:
                        MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption, "Unknown mode found while calculating effective issue link types: '" + mode + "'"));
                }
            }

            // Link types can only matter when at least one issue link direction is in effect.
            boolean isIssueLinksInDirections = effectiveDirections.contains(Direction.INWARD_ISSUE_LINKS) || effectiveDirections.contains(Direction.OUTWARD_ISSUE_LINKS);
            // True when the user gave a link type mode or any link type, as opposed to relying on
            // the defaults.
            boolean isIssueLinkTypesSpecified = !this.issueLinkTypeModes.isEmpty() || !this.issueLinkTypes.isEmpty();

            // Warns that the named link types have no effect. Example: direction ADDITIVE with
            // only a non-link direction, plus issueLinkType "blocks".
            if (isIssueLinkTypesSpecified && !isIssueLinksInDirections && !effectiveIssueLinkTypes.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTW5JqlFunctionIssueLinkTypesWithoutDirection.message(f.i18nResolverAdapterOption, functionName, effectiveDirections));
            }

            // Warns that link directions are active but no link type remains, for example when
            // SUBTRACTIVE removes every type.
            if (isIssueLinksInDirections && effectiveIssueLinkTypes.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTW16NoEffectiveIssueLinkTypes.message(f.i18nResolverAdapterOption, functionName, effectiveDirections));
            }

            return effectiveIssueLinkTypes;
        }

        /**
         * Each key or ID is resolved separately. All unresolved ones are reported in one message,
         * and the resolved issues are still returned.
         */
        static Iterable<Issue> validateIssueLiterals(Collection<String> issuesKeysOrIDs, ApplicationUser searcher, Option<MessageSet> messageSetOption, Factory f, String functionName) {
            Collection<Issue> v = new ArrayList<>();
            Collection<String> inError = new ArrayList<>();
            for (String i : issuesKeysOrIDs) {
                Issue issue = Jira.issueForArg(i, searcher, false, f.jqlIssueSupport);
                if (issue != null) {
                    v.add(issue);
                } else {
                    inError.add(i);
                }
            }
            if (!inError.isEmpty()) {
                MessageSet.addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(f.i18nResolverAdapterOption, functionName, I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.phrase.issues"), inError));
            }
            return v;
        }

        /**
         * Appends each query's results in query order. A failing query contributes no issues but
         * does not stop the others.
         */
        private static Iterable<Issue> validateJqlQueries(Collection<String> jqlQueries, ApplicationUser searcher, Option<MessageSet> messageSetOption, String functionName, Factory f) {
            Collection<Issue> c = new ArrayList<>();
            for (String jqlQuery : jqlQueries) {
                c.addAll(validateJqlQuery(searcher, messageSetOption, functionName, f, jqlQuery));
            }
            return c;
        }

        /**
         * Runs three stages: parse, validate, then search. A parse error or a validation error
         * returns an empty list for this query.
         */
        private static Collection<Issue> validateJqlQuery(ApplicationUser searcher, Option<MessageSet> messageSetOption, String functionName, Factory f, String jqlQuery) {
            SearchService.ParseResult parseResult = f.searchService.parseQuery(searcher, jqlQuery);

            com.atlassian.jira.util.MessageSet parseResultErrors = parseResult.getErrors();
            if (parseResultErrors != null && parseResultErrors.hasAnyErrors()) {
                addJiraValidationMessagesToMessageSet(messageSetOption, functionName, f, jqlQuery, parseResultErrors);
                return Collections.emptyList();
            }

            com.atlassian.jira.util.MessageSet validateResult = f.searchService.validateQuery(searcher, parseResult.getQuery());

            // Warnings are reported and the search still runs; only errors stop it.
            if (validateResult != null && validateResult.hasAnyMessages()) {
                addJiraValidationMessagesToMessageSet(messageSetOption, functionName, f, jqlQuery, validateResult);
                if (validateResult.hasAnyErrors()) {
                    return Collections.emptyList();
                }
            }

            try {
                List<Issue> issues = Jira.searchIssueResults(f.searchService, searcher, parseResult.getQuery());
                if (issues != null) {
                    return issues;
                }
                else {
                    MessageSet.addMessageTo(messageSetOption, VTE19InternalError.message(f.i18nResolverAdapterOption, "Unhandled condition: Was expecting search results to return issues, but received null instead."));
                }
            } catch (SearchException e) {
                // A search failure is reported together with the query text and Jira's localized
                // reason.
                MessageSet.addMessageTo(messageSetOption, VTE12JqlFunctionCouldNotGetSearchResults.message(f.i18nResolverAdapterOption, functionName, I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.phrase.jql-query", jqlQuery), e.getLocalizedMessage()));
            }
            return Collections.emptyList();
        }

        /**
         * Copies Jira's errors and warnings into this plugin's message set, each tagged with the
         * query it came from.
         */
        private static void addJiraValidationMessagesToMessageSet(Option<MessageSet> messageSetOption, String functionName, Factory f, String jqlQuery, com.atlassian.jira.util.MessageSet jiraMessageSet) {
            for (String error : jiraMessageSet.getErrorMessages()) {
                MessageSet.addMessageTo(messageSetOption, VTE6JqlFunctionJqlQueryError.message(f.i18nResolverAdapterOption, functionName, jqlQuery, error));
            }
            for (String warning : jiraMessageSet.getWarningMessages()) {
                MessageSet.addMessageTo(messageSetOption, VTW11JqlFunctionJqlQueryWarning.message(f.i18nResolverAdapterOption, functionName, jqlQuery, warning));
            }
        }

        /**
         * Warns every time parameters are built with the flag, and returns the flag for storage.
         */
        private boolean validateProjectConfig(Option<MessageSet> messageSetOption, String functionName, Factory f) {
            if (this.projectConfigDeprecatedFlag) {
                MessageSet.addMessageTo(messageSetOption, VTW19JqlFunctionParameterDeprecated.message(f.i18nResolverAdapterOption, functionName, PROJECT_CONFIG_PARAMETER_NAME, "Project configurations were not applied to this search. Please use a trace configuration as the basis of your search."));
            }
            return this.projectConfigDeprecatedFlag;
        }

        /**
         * Both lookups run as arguments, before the concatenation, so all of their messages are
         * produced during construction. Issues found by both a literal and a query appear twice.
         */
        private Iterable<Issue> validateSeedIssues(ApplicationUser searcher, Option<MessageSet> messageSetOption, Factory f, String functionName) {
            return Stream.concat(
                    validateIssueLiterals(this.issueLiterals, searcher, messageSetOption, f, functionName),
                    validateJqlQueries(this.jqlQueries, searcher, messageSetOption, functionName, f)
            );
        }
    }
}
