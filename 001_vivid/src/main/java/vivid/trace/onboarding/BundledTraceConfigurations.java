/*
 * At plugin start, creates the bundled trace configurations and records their database IDs as a
 * CSV string under one add-on-wide ActiveObjects key. If no contextual quick list has been set, it
 * also creates a default entry and writes the quick list. Later,
 * favoriteBundledTraceConfigurations reads those recorded IDs, favorites each one for a user, and
 * then stores a per-user flag so the work is done once per user. Both records go through
 * ObjectKeyValue composite keys. If start has not stored any IDs, favoriting returns without
 * setting the flag, so a later call tries again.
 */
package vivid.trace.onboarding;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.Strings;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AbstractPluginLifecycle;
import vivid.trace.components.Favorites;
import vivid.trace.data.ContextualTraceConfigurationQuickList;
import vivid.trace.datatypes.ObjectKeyValue;
import vivid.trace.datatypes.TraceConfigurations;

import static io.vavr.control.Option.none;
import static io.vavr.control.Option.of;

/**
 * Plugin lifecycle component that creates the bundled trace configurations and favorites them for users.
 */
@ExportAsService({LifecycleAware.class})
@Named
public class BundledTraceConfigurations extends AbstractPluginLifecycle {

    private static final Logger log = LoggerFactory.getLogger(BundledTraceConfigurations.class);

    // Key of the add-on-wide record holding the comma-separated IDs of the created configurations.
    private static final String BUNDLED_TRACE_CONFIGURATION_IDS_KEY = "bundled-trace-configuration-ids";

    private final ActiveObjects activeObjects;
    private final ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList;
    private final Favorites favorites;
    private final TraceConfigurations traceConfigurations;

    // The event publisher is only handed to the superclass; the other collaborators are kept for
    // start and favoriting.
    @Inject
    BundledTraceConfigurations(@ComponentImport ActiveObjects activeObjects,
                               @ComponentImport EventPublisher eventPublisher,
                               ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList,
                               Favorites favorites, TraceConfigurations traceConfigurations) {
        super(eventPublisher);

        this.activeObjects = activeObjects;
        this.contextualTraceConfigurationQuickList = contextualTraceConfigurationQuickList;
        this.favorites = favorites;
        this.traceConfigurations = traceConfigurations;
    }

    // A display name paired with the configuration JSON that is passed as-is to
    // createBundledTraceConfiguration.
    private static class TC {
        final String name, configuration;
        private TC(String name, String configuration) {
            this.name = name;
            this.configuration = configuration;
        }
    }

    // Each entry's JSON sets a traversal distance, an item card layout of field positions, and a
    // JQL query in relationsSeedIssuesArg that picks the seed issues.
    private static final TC[] BUNDLED_TRACE_CONFIGURATION = new TC[]{
            new TC("My open issues",
                    "{\"distance\":\"3\",\"itemCardLayout\":\"[ {:id \\\":jira.issue-field.system/issue-type\\\" :x 0 :y 0 :w 1 :h 1} {:id \\\":jira.issue-field.system/key\\\" :x 1 :y 0 :w 4 :h 1} {:id \\\":jira.issue-field.system/fix-versions\\\" :x 7 :y 2 :w 8 :h 1} {:id \\\":jira.issue-field.system/due-date\\\" :x 7 :y 3 :w 4 :h 1} {:id \\\":jira.issue-field.system/priority\\\" :x 0 :y 1 :w 1 :h 1} {:id \\\":jira.issue-field.system/summary\\\" :x 1 :y 1 :w 14 :h 1} {:id \\\":jira.issue-field.system/assignee\\\" :x 0 :y 2 :w 7 :h 1} {:id \\\":jira.issue-field.system/status\\\" :x 5 :y 0 :w 6 :h 1} {:id \\\":jira.issue-field.system/resolution\\\" :x 11 :y 0 :w 4 :h 1} {:id \\\":jira.issue-field.system/reporter\\\" :x 0 :y 3 :w 7 :h 1} {:id \\\":jira.issue-field.system/watches\\\" :x 11 :y 3 :w 2 :h 1} {:id \\\":jira.issue-field.system/votes\\\" :x 13 :y 3 :w 2 :h 1}]\",\"relationsSeedIssuesArg\":\"assignee = currentUser() AND resolution IS EMPTY\"}"),
            new TC("My reported issues",
                    "{\"distance\":\"3\",\"itemCardLayout\":\"[ {:id \\\":jira.issue-field.system/issue-type\\\" :x 0 :y 0 :w 1 :h 1} {:id \\\":jira.issue-field.system/key\\\" :x 1 :y 0 :w 4 :h 1} {:id \\\":jira.issue-field.system/fix-versions\\\" :x 7 :y 2 :w 8 :h 1} {:id \\\":jira.issue-field.system/due-date\\\" :x 7 :y 3 :w 4 :h 1} {:id \\\":jira.issue-field.system/priority\\\" :x 0 :y 1 :w 1 :h 1} {:id \\\":jira.issue-field.system/summary\\\" :x 1 :y 1 :w 14 :h 1} {:id \\\":jira.issue-field.system/assignee\\\" :x 0 :y 2 :w 7 :h 1} {:id \\\":jira.issue-field.system/status\\\" :x 5 :y 0 :w 6 :h 1} {:id \\\":jira.issue-field.system/resolution\\\" :x 11 :y 0 :w 4 :h 1} {:id \\\":jira.issue-field.system/reporter\\\" :x 0 :y 3 :w 7 :h 1} {:id \\\":jira.issue-field.system/watches\\\" :x 11 :y 3 :w 2 :h 1} {:id \\\":jira.issue-field.system/votes\\\" :x 13 :y 3 :w 2 :h 1}]\",\"relationsSeedIssuesArg\":\"reporter = currentUser() AND resolution IS EMPTY\"}"),

            new TC("Recently updated",
                    "{\"distance\":\"2\",\"itemCardLayout\":\"[ {:id \\\":jira.issue-field.system/issue-type\\\" :x 0 :y 0 :w 1 :h 1} {:id \\\":jira.issue-field.system/key\\\" :x 1 :y 0 :w 14 :h 1} {:id \\\":jira.issue-field.system/priority\\\" :x 0 :y 1 :w 1 :h 1} {:id \\\":jira.issue-field.system/summary\\\" :x 1 :y 1 :w 14 :h 2}]\",\"relationsSeedIssuesArg\":\"updated >= -1w\"}"),
            new TC("Recently viewed",
                    "{\"distance\":\"2\",\"itemCardLayout\":\"[ {:id \\\":jira.issue-field.system/issue-type\\\" :x 0 :y 0 :w 1 :h 1} {:id \\\":jira.issue-field.system/key\\\" :x 1 :y 0 :w 14 :h 1} {:id \\\":jira.issue-field.system/priority\\\" :x 0 :y 1 :w 1 :h 1} {:id \\\":jira.issue-field.system/summary\\\" :x 1 :y 1 :w 14 :h 2}]\",\"relationsSeedIssuesArg\":\"issueKey in issueHistory()\"}")
    };

    // A single entry with no seed query; start makes it the default in the contextual quick list.
    private static final TC[] BUNDLED_TRACE_CONFIGURATION_QUICK_LIST = new TC[]{
            new TC("System default",
                    "{\"distance\":3,\"itemCardLayout\":\"[ {:id \\\":jira.issue-field.system/issue-type\\\" :x 0 :y 0 :w 1 :h 1} {:id \\\":jira.issue-field.system/key\\\" :x 1 :y 0 :w 4 :h 1} {:id \\\":jira.issue-field.system/status\\\" :x 5 :y 0 :w 6 :h 1} {:id \\\":jira.issue-field.system/priority\\\" :x 0 :y 1 :w 1 :h 1} {:id \\\":jira.issue-field.system/summary\\\" :x 1 :y 1 :w 10 :h 2}]\"}")
    };

    // One try surrounds the whole loop, so a failure stops the remaining creations but keeps the
    // IDs already gathered. For example, if the third of four fails, two IDs are returned, and
    // those are what start records. The result may be empty.
    private List<String> createBundledTraceConfigurations(TC[] tcs) {
        ArrayList<String> bundledTraceConfigurationIds = new ArrayList<>();
        try {
            for (TC tc : tcs) {
                TraceConfigurationAO traceConfigurationAO =
                        traceConfigurations.createBundledTraceConfiguration(
                                tc.configuration, tc.name);
                bundledTraceConfigurationIds.add(
                        Integer.toString(traceConfigurationAO.getID()));
            }
        } catch (Exception e) {
            log.error(
                    "Could not create bundled trace configurations", e);
        }
        return bundledTraceConfigurationIds;
    }

    /**
     * Marks the bundled trace configurations as favorites for the given user, once per user.
     */
    public void favoriteBundledTraceConfigurations(ApplicationUser user) {
        try {
            // Only the flag's presence is tested, not its value.
            if (isFavoritingComplete(user)) {
                return;
            }

            Option<Set<String>> idsOption = bundledTraceConfigurationIds();
            if (idsOption.isEmpty()) {
                log.debug(
                        "Attempting to favorite the bundled trace configurations for user '{}', but no trace configuration IDs were found.",
                        user.getKey());
                return;
            }

            // A stored ID that is not a number throws here and is caught below, leaving the flag
            // unset.
            for (String id : idsOption.get()) {
                favorites.favoriteTraceConfiguration(Integer.parseInt(id), user);
            }

            // Set only after every favorite call has returned, so a failure part-way means the
            // whole loop runs again on the next call.
            setFavoritingComplete(user);

        } catch (Exception e) {
            log.debug(
                    "Encountered an exception while favoriting the bundled trace configurations for user '" +
                            (user != null ? user.getKey() : null) + "'",
                    e);
        }
    }

    // Both steps are guarded by checks on stored state, so a restart does not create the
    // configurations again. The ID list is stored even when creation produced none.
    @Override
    protected void start() {
        if (bundledTraceConfigurationIds().isEmpty()) {
            List<String> bundledTraceConfigurationIds =
                    createBundledTraceConfigurations(BUNDLED_TRACE_CONFIGURATION);
            setBundledTraceConfigurationIds(bundledTraceConfigurationIds);
        }

        // Runs only when the quick list has no add-on value yet.
        if (contextualTraceConfigurationQuickList.getAddonRawValue().isEmpty()) {
            List<String> bundledTraceConfigurationQuickListIds =
                    createBundledTraceConfigurations(BUNDLED_TRACE_CONFIGURATION_QUICK_LIST);

            // the first entry of the quick list becomes the default
            StringBuilder sb = new StringBuilder();
            // Example: for IDs ["12"] the result is [{:id 12 :contextual-seed-issues-query-mode
            // :override :default true}]. An empty list gives "[]", and get(0) is never reached
            // because the loop body does not run.
            sb.append("[");
            for (String id : bundledTraceConfigurationQuickListIds) {
                sb.append("{:id ");
                sb.append(id);
                sb.append(" :contextual-seed-issues-query-mode :override");
                // Only an entry whose ID equals the first ID is marked as the default.
                sb.append(bundledTraceConfigurationQuickListIds.get(0).equals(id) ?
                        " :default true}" : "}");
            }
            sb.append("]");

            contextualTraceConfigurationQuickList.setAddonValue(sb.toString());
        }
    }

    // Object type "addon" with ID "0" makes this one shared record for the whole installation.
    private final static ObjectKeyValue.CompositeKey BUNDLED_TRACE_CONFIGURATION_IDS_COMPOSITE_KEY =
            new ObjectKeyValue.CompositeKey() {
                @Override
                public String getObjectType() {
                    return "addon";
                }

                @Override
                public String getObjectId() {
                    return "0";
                }

                @Override
                public String getKey() {
                    return BUNDLED_TRACE_CONFIGURATION_IDS_KEY;
                }
            };

    // Per-user flag key; FLAG_SET_VALUE is what gets written, but only the record's presence is
    // ever checked.
    private static final String FLAG = "flag-favorite-bundled-trace-configurations";

    private static final String FLAG_SET_VALUE = "true";

    // Returns none when no record exists; otherwise the stored CSV is read into a Set.
    private Option<Set<String>> bundledTraceConfigurationIds() {
        Option<String> value =
                ObjectKeyValue.getValue(activeObjects, BUNDLED_TRACE_CONFIGURATION_IDS_COMPOSITE_KEY);
        return value.isDefined() ? of(Strings.readFromCsvString(value.get())) : none();
    }

    // updateOrCreate overwrites any existing record under the same key.
    private void setBundledTraceConfigurationIds(List<String> bundledTraceConfigurationIds) {
        String ids = Strings.writeToCsvString(bundledTraceConfigurationIds);

        ObjectKeyValue.updateOrCreate(
                activeObjects, BUNDLED_TRACE_CONFIGURATION_IDS_COMPOSITE_KEY, ids);
    }

    // Builds a new key object on each call, scoped by type "user" and the user's key, so each
    // user's flag is stored separately.
    private static ObjectKeyValue.CompositeKey favoriteBundledTraceConfigurationsCompositeKey(ApplicationUser user) {
        return new ObjectKeyValue.CompositeKey() {
            @Override
            public String getObjectType() {
                return "user";
            }

            @Override
            public String getObjectId() {
                return user.getKey();
            }

            @Override
            public String getKey() {
                return FLAG;
            }
        };
    }

    private boolean isFavoritingComplete(final ApplicationUser user) {
        Option<String> value = ObjectKeyValue.getValue(activeObjects, favoriteBundledTraceConfigurationsCompositeKey(user));
        return value.isDefined();
    }

    private void setFavoritingComplete(final ApplicationUser user) {
        ObjectKeyValue.updateOrCreate(
                activeObjects, favoriteBundledTraceConfigurationsCompositeKey(user), FLAG_SET_VALUE);
    }
}
