/*
 * Active Objects upgrade task to model version 104000 that moves configuration out of SAL Plugin
 * Settings and into Active Objects tables. upgrade first copies two add-on-wide values into
 * AddOnSettingAO rows. It then reads, for every project, a follow-link-types map and an
 * issue-fields JSON string and writes them as ProjectConfigurationAO rows. The Plugin Settings
 * entries are removed as they are migrated. The inner Settings class finds each project's global
 * settings key. Where the ProjectManager offers getAllProjectKeys through reflection, it tries
 * every key the project has.
 */
package vivid.trace.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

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

import vivid.cherimoya.annotation.Constant;
import vivid.trace.Static;

@Scanned
public class V1_4_UpgradeTask implements ActiveObjectsUpgradeTask {

	private static final Logger log = LoggerFactory.getLogger(V1_4_UpgradeTask.class);
	
	@Constant
	private static final String ADD_ON_CONFIGURATION_SETTINGS_KEY = "ADD_ON_CONFIGURATION";
	
	@Constant
	private static final String ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY = "ISSUE_COUNT_SOFT_MAXIMUM";
	
	@Constant
	private static final String PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY = "license";
	
	@Constant
	private static final String SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY = "FOLLOW_ISSUE_LINK_TYPE_IDS";
	/**
	 * Per-project map from issue link type id to a string flag; only the value "true" marks a type
	 * as enabled.
	 */
	private final Settings<Map<String, String>> followLinkTypesSettings = new Settings<Map<String, String>>(SETTINGS_FOLLOW_ISSUE_LINK_TYPES_SETTINGS_KEY);

	@Constant
	private static final String SETTINGS_ISSUE_FIELDS_SETTINGS_KEY = "ISSUE_FIELDS";	
	/**
	 * Per-project issue fields JSON string, copied into Active Objects unchanged.
	 */
	private final Settings<String> issueFieldsSettings = new Settings<String>(SETTINGS_ISSUE_FIELDS_SETTINGS_KEY);
	
	private final PluginSettingsFactory pluginSettingsFactory;
	private final ProjectManager projectManager;
	
	public V1_4_UpgradeTask(@ComponentImport PluginSettingsFactory pluginSettingsFactory, 
			@ComponentImport ProjectManager projectManager) {
		this.pluginSettingsFactory = pluginSettingsFactory;
		this.projectManager = projectManager;
	}
	
	// The model version is the model version of the new data set.
	public ModelVersion getModelVersion() {
	  // 104000 is below the 104010 of V1_4_1_UpgradeTask, so this task runs first when both are
	  // pending.
	  return ModelVersion.valueOf("104000");
	}

	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
	  upgradeAddOnSettings(activeObjects);
	  upgradeProjectConfigurations(activeObjects);
	}
	
	private void upgradeAddOnSettings(ActiveObjects activeObjects) {
	  // The table must be at its current schema before the find and create calls in
	  // upgradeAddOnSetting.
	  activeObjects.migrate(AddOnSettingAO.class);
	  // The issue count soft maximum lives in the ADD_ON_CONFIGURATION settings namespace and
	  // becomes the Active Objects key issueCountSoftMaximum.
	  upgradeAddOnSetting(activeObjects, 
	      pluginSettingsFactory.createSettingsForKey(ADD_ON_CONFIGURATION_SETTINGS_KEY), 
	      ISSUE_COUNT_SOFT_MAXIMUM_SETTINGS_KEY, 
	      "issueCountSoftMaximum", 
	      "Issue Count Soft Maximum");
	  
	  // The license lives under the vivid.trace namespace with key license and becomes the Active
	  // Objects key vividIssuedLicense.
	  upgradeAddOnSetting(activeObjects, 
	      pluginSettingsFactory.createSettingsForKey("vivid.trace"), 
	      PLUGIN_SETTINGS_LICENSE_SETTINGS_KEY, 
	      "vividIssuedLicense", 
	      "Vivid Issued License");
	}
	
	/**
	 * Copies one string setting into an AddOnSettingAO row only when Plugin Settings holds a
	 * non-empty value and no row with activeObjectsKey exists yet. An existing row wins and is
	 * left untouched. The Plugin Settings entry is removed whenever it was non-empty, so a second
	 * run finds nothing to copy.
	 */
	private void upgradeAddOnSetting(ActiveObjects activeObjects, 
	    PluginSettings pluginSettings, 
	    String pluginSettingsKey, 
	    String activeObjectsKey, 
	    String humanReadableName) {
	  
	  // Precondition: the stored value is a String or null; any other type makes this cast throw
	  // ClassCastException.
	  String value = (String) pluginSettings.get(pluginSettingsKey);
	  // An empty string counts as absent, so it is neither copied nor removed.
	  boolean isInPluginSettings = ((value != null) && (value.length() >= 1));
	  
	  // Any number of rows with this key, one or more, counts as already present.
	  AddOnSettingAO[] ps = activeObjects.find(AddOnSettingAO.class, 
	      Query.select().where("K = ?", activeObjectsKey));
	  boolean isInActiveObjects = ps.length >= 1; 
	  
	  if (isInPluginSettings && (!isInActiveObjects)) {
	    log.info("Migrating add-on configuration " + humanReadableName + " " +
	        "setting of '" + value + "' from Plugin Settings to Active Objects.");
	    Map<String, Object> map = Maps.newHashMap();
	    map.put(AddOnSettingAO.KEY_KEY, activeObjectsKey);
	    map.put(AddOnSettingAO.VALUE_KEY, value);
	    activeObjects.create(AddOnSettingAO.class, map);
	  }
	  
	  if (isInPluginSettings) {
	    pluginSettings.remove(pluginSettingsKey);
	  }
	  
	}

	/**
	 * For each project this writes up to two ProjectConfigurationAO rows. It then deletes both
	 * per-project Plugin Settings entries, whether or not anything was migrated.
	 */
	private void upgradeProjectConfigurations(ActiveObjects activeObjects) {
	  activeObjects.migrate(ProjectConfigurationAO.class);
	  List<Project> projects = projectManager.getProjectObjects();
	  for (Project project : projects) {
	    Optional<Map<String, String>> followIssueLinkTypeIdsOptional = getFollowIssueLinkTypeIds(project);
	    Optional<String> issueFieldsOptional = getIssueFields(project);
	    
	    // A project with neither setting gets no rows and no log line, but its Plugin Settings
	    // keys are still deleted below.
	    if (followIssueLinkTypeIdsOptional.isPresent() || issueFieldsOptional.isPresent()) { 
  	    log.info("Migrating configuration of project '" + project.getKey() + "' " +
  	        "from Plugin Settings to Active Objects.");
  	    
        createProjectConfigurationEnabledIssueLinkTypes(followIssueLinkTypeIdsOptional, activeObjects, project);
        createProjectConfigurationIssueFields(issueFieldsOptional, activeObjects, project);
	    }
      
	    // We're done with the Plugin Settings for this project.
      followLinkTypesSettings.delete(project);
      issueFieldsSettings.delete(project);
	  }	  
	}
	
	/**
	 * Keeps only link type ids whose value is exactly the string "true" and stores them as one CSV
	 * string under ENABLED_ISSUE_LINK_TYPE_IDS. For example {10000: "true", 10001: "false"} yields
	 * only 10000. A present map with no "true" entries still creates a row, built from an empty
	 * collection.
	 */
	private void createProjectConfigurationEnabledIssueLinkTypes(
	    Optional<Map<String, String>> followIssueLinkTypeIdsOptional, 
	    ActiveObjects activeObjects, 
	    Project project) {
	  
	  if (followIssueLinkTypeIdsOptional.isPresent()) {
  	  // Get enabled issue link types.
  	  Collection<String> enabledIds = new ArrayList<String>();
  	  for (Map.Entry<String, String> entry : followIssueLinkTypeIdsOptional.get().entrySet()) {
  	    if ("true".equals(entry.getValue())) {
  	      enabledIds.add(entry.getKey());
  	    }
  	  }
	    create(activeObjects, 
	        project, 
	        "ENABLED_ISSUE_LINK_TYPE_IDS", 
	        Static.writeToCsvString(enabledIds));
	  }
	}
	
	/**
	 * An absent Optional writes no row; a present one stores the JSON as is under
	 * ISSUE_FIELDS_JSON.
	 */
	private void createProjectConfigurationIssueFields(Optional<String> issueFieldsOptional, ActiveObjects activeObjects, Project project) {
	  if (issueFieldsOptional.isPresent()) {
	    create(activeObjects, 
	        project, 
	        "ISSUE_FIELDS_JSON", 
	        issueFieldsOptional.get());
	  }
	}
	
	  /**
	   * Inserts one ProjectConfigurationAO row. ImmutableMap.builder rejects null values, so key
	   * and value must both be non-null here.
	   */
	  private void create(ActiveObjects activeObjects, Project project, String key, String value) {
	    Map<String, Object> map = 
	        ImmutableMap.<String, Object>builder()
	            .put(ProjectConfigurationAO.PROJECT_ID_KEY, project.getId())
	            .put(ProjectConfigurationAO.KEY_KEY, key)
	            .put(ProjectConfigurationAO.VALUE_KEY, value).build();
	    activeObjects.create(ProjectConfigurationAO.class, map);
	  }
	
	/**
	 * A null or empty map is reported as absent, so the caller writes no row for it.
	 */
	private Optional<Map<String, String>> getFollowIssueLinkTypeIds(Project project) {
	  Map<String, String> followIssueLinkTypeIds = followLinkTypesSettings.get(project);
	  boolean hasConfiguration = (followIssueLinkTypeIds != null) && (followIssueLinkTypeIds.size() >= 1);
	  return 
	      hasConfiguration ? Optional.of(followIssueLinkTypeIds) : Optional.<Map<String, String>>absent();
	}
	
	private Optional<String> getIssueFields(Project project) {
	  String issueFieldsJson = issueFieldsSettings.get(project);
	  // An empty string is treated like a missing value.
	  boolean hasConfiguration = (issueFieldsJson != null) && (issueFieldsJson.length() >= 1);
	  return hasConfiguration ? Optional.of(issueFieldsJson) : Optional.<String>absent();
	}
  
	// Reads and removes a per-project value stored in the global Plugin Settings.
	private class Settings<T> {
		
		@Constant
		private static final String PROJECT_KEY_SETTINGS_PREFIX = "PROJECT_KEY_";

		// Returned when "ProjectManager#getAllProjectKeys" can't be invoked.
		private final Set<String> PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED = new HashSet<String>();
		
		/**
		 * Setting-specific suffix of every global key this instance builds.
		 */
		private final String settingsKey;
		
		private Settings(String settingsKey) { this.settingsKey = settingsKey; }
	
		/**
		 * Calls getAllProjectKeys(Long) by reflection. getDeclaredMethod only finds a method
		 * declared on the runtime class itself, not one it inherits. Any listed failure returns
		 * the shared sentinel set, which callers test by identity rather than by contents.
		 */
		@SuppressWarnings("unchecked")
		private Set<String> projectManager_getAllProjectKeys(Long projectId) {
	    // Only invoke the method if it exists on this ProjectManager.
	    try {
	      Method m = projectManager.getClass().getDeclaredMethod(
	          "getAllProjectKeys", Long.class);
	      return (Set<String>) m.invoke(projectManager, projectId);
	    } catch (ExceptionInInitializerError | IllegalAccessException |
	             IllegalArgumentException | InvocationTargetException |
	             NoSuchMethodException | NullPointerException |
	             SecurityException e) {
	      return PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED;
	    }
	  }
	
	  /**
	   * Returns the first global key, across all the project's known keys, that has a value; if
	   * several have values, the set's iteration order decides. The fallback to the current key
	   * means get returns null and delete removes a missing entry when no key holds a value.
	   */
	  private String determineGlobalKey(Project project, PluginSettings globalSettings) {
	    // Get all project keys for the project.
	    Set<String> allProjectKeys = getAllProjectKeysForProjectKey(project.getKey());
	    
	    if (allProjectKeys != null) {
	      for (String aProjectKey : allProjectKeys) {
	        String globalKey = makeGlobalKey(aProjectKey);
	        
	        // Use the first key that has a value:
	        if (globalSettings.get(globalKey) != null) {
	          return globalKey;
	        }
	      }
	    }  
	    // If no key has a value, use the project's current key.
	    return makeGlobalKey(project.getKey());
	  }
	  
	  /**
	   * First looks the key up directly. If that fails, it scans all projects for one whose key
	   * set contains it, which needs getAllProjectKeys to work. For example, a project with keys
	   * OLD and NEW that is looked up by NEW yields {OLD, NEW} when reflection works, and just
	   * {NEW} otherwise.
	   */
	  private Set<String> getAllProjectKeysForProjectKey(String projectKey) {
	    // First try to find it by project key alone.
	    Project project = projectManager.getProjectObjByKey(projectKey);
	    if (project != null) {
	      // If we are able to look it up by project key, see if we can call
	      // for all of its project keys:
	      Set<String> allKeys = projectManager_getAllProjectKeys(project.getId());
	      // Without reflection support, the only key known is the one asked for.
	      return allKeys == PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED ? 
	          Collections.singleton(projectKey) : allKeys;
	    }
	    
	    // Second, search the keys of every project.
	    for (Project p : projectManager.getProjectObjects()) {
	      Set<String> allKeysForProject = projectManager_getAllProjectKeys(p.getId());
	      
	      // We have no means to determine the keys, and so we return nothing.
        if (allKeysForProject == PROJECTMANAGER_GETALLPROJECTKEYS_UNSUPPORTED) {
          return Collections.<String>emptySet();
        } else {
          if (allKeysForProject.contains(projectKey)) {
            return allKeysForProject;
          }
        }
	    }
	    
	    return Collections.<String>emptySet();
	  }
	  
	  /**
	   * Keys take the form vivid.trace:PROJECT_KEY_<project key>:<settingsKey>; for project key
	   * ABC and ISSUE_FIELDS this is vivid.trace:PROJECT_KEY_ABC:ISSUE_FIELDS.
	   */
	  private String makeGlobalKey(String projectKey) { 
	    return "vivid.trace:" + PROJECT_KEY_SETTINGS_PREFIX + projectKey + ":" + settingsKey; 
	  }
	  
	  /**
	   * The unchecked cast to T is not checked here. A stored value of another type surfaces as
	   * ClassCastException where the caller uses the result.
	   */
	  @SuppressWarnings("unchecked")
	  T get(Project project) { 
	    // Get Plugin Settings.
	    PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
	    String globalKey = determineGlobalKey(project, globalSettings);
      return (T) globalSettings.get(globalKey);
	  }
	  
	  /**
	   * Resolves the key the same way get does, so it removes the entry get read as long as the
	   * settings have not changed in between.
	   */
	  void delete(Project project) {
	    // Get Plugin Settings.
      PluginSettings globalSettings = pluginSettingsFactory.createGlobalSettings();
      String globalKey = determineGlobalKey(project, globalSettings);
      // We don't actually care if there is a value.
      globalSettings.remove(globalKey);
	  }

	}
	
}
