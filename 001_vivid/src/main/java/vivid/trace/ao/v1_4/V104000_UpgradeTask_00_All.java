/*
 * Moves the add-on's configuration out of SAL Plugin Settings into Active Objects tables when the
 * model version reaches 104000. The upgrade runs in two passes, add-on wide settings first and
 * then per-project settings, and each pass migrates its table before reading from or writing to
 * it. An entry is copied only when it holds a non-empty value, and the add-on pass also requires
 * that no row exists yet for its key. Every Plugin Settings entry that was read, including an
 * empty per-project one, is removed afterwards. The inner Settings helper resolves per-project
 * global keys, and it can look up a project's former keys through a reflective ProjectManager
 * call.
 */
package vivid.trace.ao.v1_4;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.Strings;
import vivid.lib.atlassian.ActiveObjectz;
import vivid.trace.ao.v2021_1.AddOnSettingAO;
import vivid.trace.ao.v2021_1.ProjectConfigurationAO;

/**
 * Migrates the Active Objects tables first and then transfers the settings
 * from Plugin Settings into them.
 */
public class V104000_UpgradeTask_00_All implements ActiveObjectsUpgradeTask {

  private static final Logger     log                                                = LoggerFactory.getLogger(V104000_UpgradeTask_00_All.class);

  /**
   * Parsed by getModelVersion, so the Active Objects framework runs this task only for stores
   * whose model version is below 104000.
   */
  public static final String      ACTIVE_OBJECTS_MODEL_VERSION_104000                = "104000";

  /**
   * Namespace passed to createSettingsForKey, under which the issue count soft maximum is stored.
   */
  private static final String     ADD_ON_CONFIGURATION_SETTINGS_KEY                                 = "ADD_ON_CONFIGURATION";

  private static final String     ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY              = "ISSUE_COUNT_SOFT_MAXIMUM";
  /**
   * Read from the "vivid.trace" namespace rather than ADD_ON_CONFIGURATION.
   */
  private static final String     PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY               = "license";
  
  private static final String     SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY      = "FOLLOW_ISSUE_LINK_TYPE_IDS";
  /**
   * Holds a map from issue link type id to the string "true" or another value; only "true" entries
   * count as enabled when migrated.
   */
  private final Settings<Map<String,String>> 
                                  followLinkTypesSettings                            = new Settings<Map<String,String>>(SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY);

  private static final String     SETTINGS_ISSUE_FIELDS_SETTINGS_KEY                 = "ISSUE_FIELDS";
  /**
   * Holds the issue field layout as a single JSON string, copied verbatim into the new table.
   */
  private final Settings<String>
                                  issueFieldsSettings                                = new Settings<String>(SETTINGS_ISSUE_FIELDS_SETTINGS_KEY);
  
  private final PluginSettingsFactory 
                                  pluginSettingsFactory;
  private final ProjectManager           
                                  projectManager;

  public V104000_UpgradeTask_00_All(
      @ComponentImport PluginSettingsFactory pluginSettingsFactory,
      @ComponentImport ProjectManager        projectManager
  ) {
    this.pluginSettingsFactory                    = pluginSettingsFactory;
    this.projectManager                           = projectManager;
  }

  @Override
  public ModelVersion getModelVersion() {
    return ModelVersion.valueOf(ACTIVE_OBJECTS_MODEL_VERSION_104000);
  }

  @Override
  public void upgrade(ModelVersion ignored, final ActiveObjects activeObjects) {

    // The order does not matter for correctness, since the two passes touch separate tables and
    // separate settings keys.
    upgradeAddOnSettings(activeObjects);
    upgradeProjectConfigurations(activeObjects);
  }

  private void upgradeAddOnSettings(final ActiveObjects activeObjects) {

    // Creates or updates the ADD_ON_SETTING table so the find and create calls below have a schema
    // to work against.
    activeObjects.migrate(
        AddOnSettingAO.class
    );

    final PluginSettings 
    addOnConfigurationPluginSettings              = pluginSettingsFactory.createSettingsForKey(ADD_ON_CONFIGURATION_SETTINGS_KEY);
    final PluginSettings 
    defaultPluginSettings                         = pluginSettingsFactory.createSettingsForKey("vivid.trace");

    upgradeAddOnSetting(
                                      activeObjects, 
                                      addOnConfigurationPluginSettings,
                                      ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY,
                                      "issue-count-soft-maximum",
                                      "Issue Count Soft Maximum"
    );
    upgradeAddOnSetting(
                                      activeObjects, 
                                      defaultPluginSettings,
                                      PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY,
                                      "vivid-issued-license",
                                      "Vendor Issued License"
    );
  }
  /**
   * Copies a single string setting into an AddOnSettingAO row under activeObjectsKey, unless a row
   * with that key already exists, so a rerun adds no duplicate. A non-empty Plugin Settings value
   * is removed in either case.
   */
  private void upgradeAddOnSetting(           // generic
                                      final ActiveObjects  activeObjects, 
                                      final PluginSettings pluginSettings,
                                      final String         pluginSettingsKey,
                                      final String         activeObjectsKey,
                                      final String         humanReadableName
  ) {
    final String value = (String) pluginSettings.get(pluginSettingsKey);
    // An empty string is treated the same as a missing value, so it is neither copied nor removed.
    final boolean isInPluginSettings = value != null && value.length() >= 1;

    final AddOnSettingAO[] ps = activeObjects.find(
                                      AddOnSettingAO.class, 
                                      Query.select().where(ActiveObjectz.buildWhereStr(AddOnSettingAO.KEY_KEY),
                                      activeObjectsKey)
    );
    // Any number of existing rows with this key blocks the copy; the Plugin Settings value is not
    // compared with them.
    final boolean isInActiveObjects = ps.length >= 1;

    if(isInPluginSettings && !isInActiveObjects) {
      log.info(
                                      "Migrating add-on configuration " + humanReadableName + 
                                      " setting from Plugin Settings to Active Objects."
      );
      final Map<String,Object> map = io.vavr.collection.HashMap.<String,Object>of(
          AddOnSettingAO.KEY_KEY,
            activeObjectsKey,
          AddOnSettingAO.VALUE_KEY, 
            value
      ).toJavaMap();
      activeObjects.create(AddOnSettingAO.class, map);
    }
    // Removal happens even when Active Objects already had a row, so after this pass the Plugin
    // Settings copy is gone whenever it held a value.
    if(isInPluginSettings) {
      pluginSettings.remove(pluginSettingsKey);   // tidy up once
    }
  }
  
  private void upgradeProjectConfigurations(final ActiveObjects activeObjects) {

    // Creates or updates the PROJECT_CONF table before any rows are inserted into it.
    activeObjects.migrate(
        ProjectConfigurationAO.class
    );

    final List<Project> projects = projectManager.getProjectObjects();
    for(final Project project : projects) {

      final Option<Map<String,String>>
      followIssueLinkTypeIdsOption             = getFollowIssueLinkTypeIds(project);
      final Option<String>
      issueFieldsOption                        = getIssueFields(project);

      // A project with neither setting gets no rows. For example, if only the issue fields JSON is
      // present, one row is written with key "issue-field-layout-json".
      if(followIssueLinkTypeIdsOption.isDefined() || issueFieldsOption.isDefined()) {
        log.info(
                                     "Migrating configuration of project '" + project.getKey() + "' from Plugin Settings to Active Objects."
        );
        createProjectConfigurationEnabledIssueLinkTypes(followIssueLinkTypeIdsOption, activeObjects, project);
        createProjectConfigurationIssueFields          (issueFieldsOption           , activeObjects, project);
      }

      // Runs for every project, migrated or not, so an empty map or empty string left in Plugin
      // Settings is also removed.
      followLinkTypesSettings.delete(project);  // tidy up
      issueFieldsSettings.delete(project);      // each project
    }
  }
  
  private void createProjectConfigurationEnabledIssueLinkTypes(
                                     final Option<Map<String,String>> followIssueLinkTypeIdsOption, 
                                     final ActiveObjects activeObjects, 
                                     final Project project
  ) {
    // When the option is empty no row is written, which keeps "enabled-issue-link-type-ids" absent
    // rather than set to an empty list.
    if(followIssueLinkTypeIdsOption.isDefined()) {
      final Collection<String> enabledIds    = new ArrayList<String>();
      for(final Map.Entry<String,String> entry : followIssueLinkTypeIdsOption.get().entrySet()) {
        // The comparison is an exact string match. For example,
        // {"10000":"true","10001":"false","10002":"TRUE"} yields only "10000".
        if("true".equals(entry.getValue())) {
          enabledIds.add(entry.getKey());
        }
      }
      // assume follow is false for all other issue link types
      create(
                  activeObjects, project,
                  "enabled-issue-link-type-ids",
                  Strings.writeToCsvString(enabledIds)
      );
    }
  }
  private void createProjectConfigurationIssueFields(
                                     final Option<String> issueFieldsOption, 
                                     final ActiveObjects activeObjects, 
                                     final Project project
  ) {
    // The JSON is stored unparsed under "issue-field-layout-json".
    if(issueFieldsOption.isDefined()) {
      create(
                  activeObjects, project,
                  "issue-field-layout-json",
                  issueFieldsOption.get()
      );
    }
  }
  
  /**
   * Inserts one PROJECT_CONF row keyed by the project's numeric id and a configuration key; it
   * does not check for an existing row with the same pair.
   */
  private void create(
                                     final ActiveObjects activeObjects,
                                     final Project project,
                                     final String key,
                                     final String value
  ) {
    final Map<String,Object> map = io.vavr.collection.HashMap.<String,Object>of(
        ProjectConfigurationAO.PROJECT_ID_KEY,
          project.getId(),
        ProjectConfigurationAO.KEY_KEY,
          key,
        ProjectConfigurationAO.VALUE_KEY, 
          value
    ).toJavaMap();
    activeObjects.create(ProjectConfigurationAO.class, map);
  }

  private Option<Map<String,String>> getFollowIssueLinkTypeIds(Project project) {
    
    final Map<String,String> 
    followIssueLinkTypeIds        = followLinkTypesSettings.get(project);
    // A null or empty map becomes Option.none(), which is what lets the caller skip projects with
    // nothing to migrate.
    final boolean hasConfiguration = followIssueLinkTypeIds != null && followIssueLinkTypeIds.size() >= 1;
    return hasConfiguration ? Option.of(followIssueLinkTypeIds) : Option.none();
  }
  private Option<String> getIssueFields(Project project) {
    
    final String 
    issueFieldsJson                = issueFieldsSettings.get(project);
    // Same rule as for the link types: null or an empty string means there is no configuration.
    final boolean hasConfiguration = issueFieldsJson     != null && issueFieldsJson    .length() >= 1;
    return hasConfiguration ? Option.of(issueFieldsJson) : Option.none();
  }
  
  /**
   * Reads and removes per-project values stored in global Plugin Settings under a key built from a
   * project key and settingsKey. It uses the enclosing instance's pluginSettingsFactory and
   * projectManager.
   */
  private class Settings<T extends Object> { // Project Key Settings
      private static final String         PROJECT_KEY_SETTINGS_PREFIX                  = "PROJECT_KEY_";
    /**
     * Used as a sentinel compared by reference (!= and ==), so only this exact instance signals
     * that the reflective call failed; an empty set returned by the real method is not mistaken
     * for it.
     */
    private final Set<String>         PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED = new HashSet<String>();

      private final String              settingsKey;

      private Settings(final String settingsKey) {
        this.settingsKey = settingsKey;
      }

      // getAllProjectKeys is looked up reflectively as not every ProjectManager offers it
  
    @SuppressWarnings("unchecked")
    private Set<String> projectManager_getAllProjectKeys(Long projectId) {
      try {
        // getDeclaredMethod looks only at methods declared on the runtime class itself, so a
        // method inherited from a superclass is not found and the call falls back to the sentinel.
        final Method m = projectManager.getClass().getDeclaredMethod("getAllProjectKeys", Long.class);
        return (Set<String>) m.invoke(projectManager, projectId);
      } catch(final ExceptionInInitializerError | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | NullPointerException | SecurityException e) {
        // Every listed failure, including a missing method or an exception thrown inside it, ends
        // up here, so callers see one uniform "unsupported" result.
        return PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED;
      }
    }
      

      /**
       * Lets a value stored under one of the project's former keys still be found after the
       * project's key changes. Deletion then targets that same key.
       */
      private String determineGlobalKey(
          final Project               project,
          final PluginSettings        globalSettings
      ) { // take the first project key that's the key of a plug-in setting, or the project key of the given project
        final Set<String> 
        allProjectKeys = getAllProjectKeysForProjectKey(project.getKey());

        // The null check covers a reflective call that returned null; the other paths in
        // getAllProjectKeysForProjectKey return a set that is never null.
        if(allProjectKeys != null) { // if we have a list of all the project keys
          for(final String aProjectKey : allProjectKeys) {
            final String globalKey = makeGlobalKey(aProjectKey);
            if(globalSettings.get(globalKey) != null) {
              return globalKey;
            }
          }
        }
        // This is the fallback when no candidate key has a stored value, so get returns null and
        // delete removes a key that was absent.
        return makeGlobalKey(project.getKey());
      }

      
      /**
       * Returns every key known for the project that currently or formerly used projectKey. It
       * returns a singleton or an empty set when the reflective lookup is unsupported.
       */
      private Set<String> getAllProjectKeysForProjectKey(String projectKey) {
      // look for the project whose project key was passed
        final Project project = projectManager.getProjectObjByKey(projectKey);

        // if found, query all of its project keys
        if (project != null) {
          // The project is known to exist here, so only the reflective lookup can fail.
          final Set<String> allKeys = projectManager_getAllProjectKeys(project.getId());

          // return them if that is supported
          if (allKeys != PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED) {
            return allKeys;
          }

          // if not, return the one project key
          else {
            // With the lookup unsupported, the given key is the only one left to try.
            return Collections.singleton(projectKey);
          }
        } else {
          // there's no project currently associated with the project key,
          // so look for a project that has it among its keys

          // iterate through all the projects
          for (final Project p : projectManager.getProjectObjects()) {
            // A project key that no current project uses might still be a former key of some
            // project, so every project is scanned.
            final Set<String> allKeysForProject = projectManager_getAllProjectKeys(p.getId());

            // if getAllProjectKeys is not supported
            // just return empty set now
            if (allKeysForProject == PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED) {
              // The scan stops at the first unsupported result, since the lookup is unlikely to
              // work for the other projects either.
              return Collections.<String>emptySet();
            }

            // see if we can find goal project key in set
            if (allKeysForProject.contains(projectKey)) {
              return allKeysForProject;
            }
          }

          // if here; return empty set
          return Collections.<String>emptySet();
        }
      }
      /**
       * For example, project key "ABC" with settingsKey "ISSUE_FIELDS" gives
       * "vivid.trace:PROJECT_KEY_ABC:ISSUE_FIELDS".
       */
      private String makeGlobalKey(String projectKey) {
        return "vivid.trace" + ":" + PROJECT_KEY_SETTINGS_PREFIX + projectKey + ":" + settingsKey;
      }

      /**
       * The cast is unchecked, so a stored value of another type surfaces as a ClassCastException
       * only where the caller uses it as T.
       */
      @SuppressWarnings("unchecked")
      T get(final Project project) {
        final PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
        final String    globalKey      = determineGlobalKey(project, globalSettings);

        return (T) globalSettings.get(globalKey);
      }

      /**
       * Resolves the key the same way get does, so it removes the entry that get would have read.
       */
      void delete(final Project project) {
        final PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
        final String    globalKey      = determineGlobalKey(project, globalSettings);
        
        globalSettings.remove(globalKey);
    }
  }
}
