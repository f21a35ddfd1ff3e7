/*
 * Reads and writes one quick list string per scope through the object key value store, with every
 * entry sharing the same key and differing only in object type and id. Add-on scope uses one fixed
 * type and id; project scope keys on the project id and user scope on the user key. Computed
 * getters resolve a value by falling back from the narrower scope to the add-on value and then to
 * an empty JSON object, so a computed read always returns a string.
 */
package vivid.trace.data;

import static vivid.trace.data.AddOnConfiguration.ADD_ON_CONFIGURATION_OBJECT_AO_ID;
import static vivid.trace.data.AddOnConfiguration.ADD_ON_CONFIGURATION_OBJECT_TYPE;
import static vivid.trace.data.ProjectConfiguration.PROJECT_CONFIGURATION_OBJECT_TYPE;
import static vivid.trace.data.SettingScope.USER_SCOPE;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import javax.annotation.Nonnull;

import vivid.trace.datatypes.ObjectKeyValue;

/**
 * Stores the contextual trace configuration quick list at add-on, project and user scope.
 */
@Named
public class ContextualTraceConfigurationQuickList {

    private final ActiveObjects activeObjects;

    public static final String CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_AO_KEY = "contextual-trace-configuration-quick-list";

    /**
     * Used when no add-on value is stored.
     */
    private static final String CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_FALLBACK_VALUE = "{}";

    /**
     * Only stores the service; no storage access happens at construction.
     */
    @Inject
    public ContextualTraceConfigurationQuickList(@ComponentImport final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * Built once and shared by all add-on reads and writes, since its three parts never change.
     */
    private static final ObjectKeyValue.CompositeKey ADDON_COMPOSITE_KEY = new ObjectKeyValue.CompositeKey(){
        @Override
        public String getObjectType() {
            return ADD_ON_CONFIGURATION_OBJECT_TYPE;
        }

        @Override
        public String getObjectId() {
            return ADD_ON_CONFIGURATION_OBJECT_AO_ID;
        }

        @Override
        public String getKey() {
            return CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_AO_KEY;
        }
    };

    @Nonnull
    public Option<String> getAddonRawValue() {
        return ObjectKeyValue.getValue(activeObjects, ADDON_COMPOSITE_KEY);
    }

    /**
     * Returns the stored add-on value, or the fallback value when none is stored.
     *
     * @return The actual value.
     */
    @Nonnull
    public String getAddonComputedValue() {
        return getAddonRawValue().getOrElse(CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_FALLBACK_VALUE);
    }

    public void setAddonValue(final String value){
        ObjectKeyValue.updateOrCreate(activeObjects, ADDON_COMPOSITE_KEY, value);
    }

    private static ObjectKeyValue.CompositeKey projectCompositeKey(final Project project) {
        return new ObjectKeyValue.CompositeKey(){
            @Override
            public String getObjectType() {
                return PROJECT_CONFIGURATION_OBJECT_TYPE;
            }
            @Override
            public String getObjectId() {
                // Uses the id's string form, which matches the id string the project deletion
                // listener removes, so a deleted project's quick list is cleaned up with its other
                // entries.
                return project.getId().toString();
            }
            @Override
            public String getKey() {
                return CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_AO_KEY;
            }
        };
    }

    /**
     * Removing the project value makes getProjectComputedValue fall back to the add-on value
     * again.
     */
    public void deleteProjectValue(final Project project){
        ObjectKeyValue.delete(activeObjects, projectCompositeKey(project));
    }

    @Nonnull
    public Option<String> getProjectRawValue(final Project project) {
        return ObjectKeyValue.getValue(activeObjects, projectCompositeKey(project));
    }

    /**
     * Returns the actual value to use, which will depend on project and add-on values
     *
     * @param project The project
     * @return The actual value.
     */
    @Nonnull
    public String getProjectComputedValue(final Project project) {
        final Option<String> projectValue = getProjectRawValue(project);
        // Example: with no project value and an add-on value of "[a]", the result is "[a]"; with
        // neither stored, it is "{}". An empty string stored at project scope is still defined and
        // wins over the add-on value.
        return projectValue.isDefined() ? projectValue.get() : getAddonRawValue().getOrElse(CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_FALLBACK_VALUE);
    }

    public void setProjectValue(final Project project, final String value){
        ObjectKeyValue.updateOrCreate(activeObjects, projectCompositeKey(project), value);
    }

    private static ObjectKeyValue.CompositeKey userCompositeKey(final ApplicationUser applicationUser){
        return new ObjectKeyValue.CompositeKey(){
            @Override
            public String getObjectType() {
                return USER_SCOPE;
            }
            @Override
            public String getObjectId() {
                // The user key, not the username, identifies the user; the user deletion listener
                // converts the username to this key before removing entries of type "user".
                return applicationUser.getKey();
            }
            @Override
            public String getKey() {
                return CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_AO_KEY;
            }
        };
    }

    @Nonnull
    public Option<String> getUserRawValue(final ApplicationUser applicationUser) {
        return ObjectKeyValue.getValue(activeObjects, userCompositeKey(applicationUser));
    }

    @Nonnull
    public String getUserComputedValue(final ApplicationUser applicationUser) {
        final Option<String> userValue = getUserRawValue(applicationUser);
        // Falls back straight to the add-on value and then to "{}", skipping project scope
        // entirely, as this method takes no project.
        return userValue.isDefined() ? userValue.get() : getAddonRawValue().getOrElse(CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST_FALLBACK_VALUE);
    }

    /**
     * Overwrites the first matching entry when one exists, otherwise creates a new one.
     */
    public void setUserValue(final ApplicationUser applicationUser, final String value){
        ObjectKeyValue.updateOrCreate(activeObjects, userCompositeKey(applicationUser), value);
    }


}
