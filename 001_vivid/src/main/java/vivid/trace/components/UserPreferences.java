package vivid.trace.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collections;
import java.util.Map;

import vivid.trace.data.SettingScope;
import vivid.trace.datatypes.ObjectKeyValue;

/**
 * Each user's preferences, kept as ObjectKeyValue rows of object type "user" and the user key as
 * object id, as upgrade task V202101_UpgradeTask_04_UserPreference left them.
 */
@Named
public class UserPreferences {

    private final ActiveObjects activeObjects;

    @Inject
    public UserPreferences(@ComponentImport final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /**
     * An anonymous user has no preferences.
     */
    public Map<String, String> getUserPreferences(final ApplicationUser user) {
        return user == null
                ? Collections.emptyMap()
                : ObjectKeyValue.getValues(activeObjects, SettingScope.USER_SCOPE, user.getKey());
    }

    /**
     * Merges the delta into what is stored; keys not in the delta keep their values.
     */
    public void setUserPreferences(final ApplicationUser user, final Map<String, String> delta) {
        for (final Map.Entry<String, String> entry : delta.entrySet()) {
            ObjectKeyValue.updateOrCreate(activeObjects, new ObjectKeyValue.CompositeKey() {
                @Override
                public String getObjectType() {
                    return SettingScope.USER_SCOPE;
                }

                @Override
                public String getObjectId() {
                    return user.getKey();
                }

                @Override
                public String getKey() {
                    return entry.getKey();
                }
            }, entry.getValue());
        }
    }
}
