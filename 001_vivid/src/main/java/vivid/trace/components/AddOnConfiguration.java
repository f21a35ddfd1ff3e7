/*
 * Reads and writes settings that belong to the add-on as a whole rather than to any user. Most
 * settings are Active Objects key-value rows addressed by an AddOnConfigurationCompositeKey and
 * reached through ObjectKeyValue. Getters fall back to a default when no row exists, setters
 * update or create the row, and reset or remove methods delete it so the default applies again.
 * The contextual trace configuration quick list and trace visibility are handed to their own
 * components. The two numeric setters raise a value below its minimum to that minimum and store it
 * as a decimal string.
 */
package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collection;
import java.util.Map;

import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.data.ContextualTraceConfigurationQuickList;
import vivid.trace.datatypes.ObjectKeyValue;

import static vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT;
import static vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE;
import static vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT;
import static vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE;

/**
 * Named injectable component whose only state is its three collaborators; every setting is read
 * from storage on each call, so nothing is cached here.
 */
@Named
public class AddOnConfiguration {

    /**
     * This is a set of keys to fetch composite Active Object values.
     *
     * <p>These capture state that is associated with the add-on and not any
     * currently active user.</p>
     */
    private static enum AddOnConfigurationCompositeKey implements ObjectKeyValue.CompositeKey {

        /**
         * All four keys share object type "addon" and object ID "0" and differ only in their key
         * string, which makes each one address a separate row.
         */
        GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY("addon", "0", "graph-traversal-time-limit"),

        ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT("addon", "0", "issue-context-trace-display-format"),

        ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY("addon", "0", "issue-count-soft-maximum"),

        VIVID_ISSUED_LICENSE_COMPOSITE_KEY("addon", "0","vivid-issued-license");

        /**
         * Together with objectId and key, this forms the composite key that ObjectKeyValue looks
         * up through the CompositeKey getters below.
         */
        final String objectType;

        final String objectId;

        final String key;

        AddOnConfigurationCompositeKey (final String objectType, final String objectId, final String key) {
            this.objectType = objectType;
            this.objectId = objectId;
            this.key = key;
        }

        @Override
        public String getObjectType () {
            return objectType;
        }

        @Override
        public String getObjectId () {
            return objectId;
        }

        @Override
        public String getKey () {
            return key;
        }

    }

    private final ActiveObjects activeObjects;

    private final ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList;

    private final TraceVisibilityAccessControl traceVisibilityAccessControl;

    @Inject
    public AddOnConfiguration (
        @ComponentImport final ActiveObjects activeObjects,
        final ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList,
        final TraceVisibilityAccessControl traceVisibilityAccessControl) {
        this.activeObjects = activeObjects;
        this.contextualTraceConfigurationQuickList = contextualTraceConfigurationQuickList;
        this.traceVisibilityAccessControl = traceVisibilityAccessControl;
    }

    public int getGraphTraversalTimeLimit() {
        // Returns GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT when no row is stored under this key.
        return ObjectKeyValue.getAsInt(activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY, GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT);
    }

    public void setGraphTraversalTimeLimit (final int value) {
        // Math.max applies only a lower bound: any value under
        // GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE is stored as that minimum, while larger values are
        // stored unchanged.
        ObjectKeyValue.updateOrCreate(activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY, Integer.toString(Math.max(value, GRAPH_TRAVERSAL_TIME_LIMIT_MIN_VALUE)));
    }

    public void resetGraphTraversalTimeLimit () {
        // Deleting the row, rather than writing the default, makes the getter fall back to
        // whatever default the code defines at read time.
        ObjectKeyValue.delete(activeObjects, AddOnConfigurationCompositeKey.GRAPH_TRAVERSAL_TIME_LIMIT_COMPOSITE_KEY);
    }

    public int getIssueCountSoftMaximum () {
        // Returns ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT when no row is stored under this key.
        return ObjectKeyValue.getAsInt(activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY, ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT);
    }

    public void setIssueCountSoftMaximum (final int value) {
        // Raises a value below ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE to that minimum before storing
        // it; no upper bound is applied.
        ObjectKeyValue.updateOrCreate(activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY, Integer.toString(Math.max(value, ISSUE_COUNT_SOFT_MAXIMUM_MIN_VALUE)));
    }

    public void resetIssueCountSoftMaximum () {
        ObjectKeyValue.delete(activeObjects, AddOnConfigurationCompositeKey.ISSUE_COUNT_SOFT_MAXIMUM_COMPOSITE_KEY);
    }

    public String getContextualTraceConfigurationQuickList () {
        // The getter returns the quick list's computed value, while the setter below writes the
        // raw add-on value, so a read may differ from what was last written.
        return contextualTraceConfigurationQuickList.getAddonComputedValue();
    }

    public void setContextualTraceConfigurationQuickList (final String value) {
        contextualTraceConfigurationQuickList.setAddonValue(value);
    }

    public String getIssueContextTraceDisplayFormat () {
        // Stored text is returned as written; setIssueContextTraceDisplayFormat does no
        // validation.
        final Option<String> valueOption = ObjectKeyValue.getValue(activeObjects, AddOnConfigurationCompositeKey.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT);
        if (valueOption.isDefined()) {
            return valueOption.get();
        } else {
            // Default used when no display format has been stored.
            return "issuetabpanel";
        }
    }

    public void setIssueContextTraceDisplayFormat (final String value) {
        ObjectKeyValue.updateOrCreate(activeObjects, AddOnConfigurationCompositeKey.ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT, value);
    }

    public Object getTraceVisibility () {
        // Requests the NAME optional field along with the add-on's visibility members.
        return traceVisibilityAccessControl.getForAddOn(TraceVisibilityAccessControl.OptionalFields.NAME);
    }

    public void setTraceVisibility (final Collection<Map<String,String>> members) {
        traceVisibilityAccessControl.setForAddOn(members);
    }

    public void resetTraceVisibility () {
        // Removes the add-on level trace visibility in the access control component.
        traceVisibilityAccessControl.deleteForAddOn();
    }

    public Option<String> getVividIssuedLicense () {
        // Option.none() when no license has been stored.
        return ObjectKeyValue.getValue(activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY);
    }

    public void setVividIssuedLicense (final String rawLicense) {
        // The raw license text is stored as given, without parsing or checking.
        ObjectKeyValue.updateOrCreate(activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY, rawLicense);
    }

    public void removeVividIssuedLicense () {
        ObjectKeyValue.delete(activeObjects, AddOnConfigurationCompositeKey.VIVID_ISSUED_LICENSE_COMPOSITE_KEY);
    }

}
