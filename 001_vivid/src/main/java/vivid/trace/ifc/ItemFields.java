/*
 * Builds the list of issue fields that the current user can pick, and puts it into a shared
 * accumulator map. provideData reads the user's locale and the instance's default locale. It then
 * joins two streams into one list: first the custom fields the user can see, then the fixed set of
 * system fields. Each entry is a map of strings with "id", "name" and "name-search" keys.
 * Custom-field entries also carry "description". Visibility comes from BROWSE_PROJECTS permission:
 * a custom field counts when it applies to all projects or to at least one project the user can
 * browse.
 */
package vivid.trace.ifc;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashSet;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import vivid.lib.Strings;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;
import vivid.trace.customfield.DirectionsCFType;
import vivid.trace.ifc.system.SystemFieldCollector;

/**
 * Provides the list of custom and system issue fields available to the current user.
 */
public class ItemFields implements Providers.Provider<Factory> {

  /**
   * Key under which the field list sits in the "system" map; getKey returns it.
   */
  public static final String ITEM_FIELDS_KEY = "item-fields";

  @Override
  public String getKey() {
    return ITEM_FIELDS_KEY;
  }

  /**
   * Its names always go into a system field's name-search text, so the English name matches
   * whatever locale the user has.
   */
  private static final java.util.Locale VIVID_CUSTOMER_SUPPORT_LOCALE = Locale.US;

  @Override
  public void provideData(Factory factory, Map<String, Object> accumulator) {
    Locale userLocale = factory.jiraAuthenticationContext.getLocale();
    // If this property is blank, no default locale is used; otherwise localeManager resolves it to
    // a Locale.
    String defaultLocaleString = factory.applicationProperties.getPropertyValue("jira.i18n.default.locale");
    Option<Locale> defaultLocale = Strings.isBlank(defaultLocaleString) ? Option.none() : Option.of(factory.localeManager.getLocale(defaultLocaleString));
    // Custom fields come first, then system fields, in a single list.
    List<Map<String, String>> itemFields = Stream.concat(getCFTypeFields(factory, factory.jiraAuthenticationContext.getLoggedInUser()), getSystemFields(factory, userLocale, defaultLocale)).collect(Collectors.toList());
    // Map.put replaces any earlier "system" entry in the accumulator with a one-entry map holding
    // the list.
    accumulator.put("system", Collections.singletonMap(getKey(), itemFields));
  }

  private Stream<Map<String, String>> getCFTypeFields(Factory factory, ApplicationUser user) {
    // The filter matches the type's canonical class name as a string, so IGNORED_CUSTOM_FIELDS can
    // name classes that this code does not import.
    return visibleCustomFields(factory, user).stream()
            .filter(cf -> !IGNORED_CUSTOM_FIELDS.contains(cf.getCustomFieldType().getClass().getCanonicalName()))
            .map(cf -> {
              // For example, a custom field with id 10001 gets ":jira.issue-field.cftype/10001".
              String id = ":jira.issue-field.cftype/" + cf.getIdAsLong();
              HashMap<String, String> value = new HashMap<>();
              value.put("description", cf.getDescription());
              value.put("id", id);
              value.put("name",cf.getName());
              // Searching uses the untranslated name, while "name" holds the display name.
              value.put("name-search",cf.getUntranslatedName());
              return value;
            });
  }

  /**
   * Gives one map per entry of ISSUE_SYSTEM_FIELDS_MAP, with the name in the user's locale and a
   * search string built from the default locale and the US locale.
   */
  private Stream<HashMap<String, String>> getSystemFields(Factory factory, Locale userLocale, Option<Locale> defaultLocale) {
    return IssueFieldCollector.ISSUE_SYSTEM_FIELDS_MAP.values().stream().map(issueSystemFieldCollector -> {
      HashMap<String, String> value = new HashMap<>();
      value.put("id", issueSystemFieldCollector.id());
      value.put("name", localizedName(factory, issueSystemFieldCollector, userLocale));
      // With a default locale set, name-search becomes "<default-locale name>, <US name>"; without
      // one, it is just the US name.
      StringBuilder sb = new StringBuilder();
      if (defaultLocale.isDefined()) {
        sb.append(localizedName(factory, issueSystemFieldCollector, defaultLocale.get()));
        sb.append(", ");
      }
      sb.append(localizedName(factory, issueSystemFieldCollector, VIVID_CUSTOMER_SUPPORT_LOCALE));
      value.put("name-search",sb.toString());
      return value;
    });
  }

  /**
   * Custom field types left out of the item field list, matched by canonical class name in
   * getCFTypeFields.
   */
  private static final  Set<String> IGNORED_CUSTOM_FIELDS = HashSet.of(
      DirectionsCFType.class.getCanonicalName(),
          "com.atlassian.greenhopper.customfield.epiccolor.EpicColorCFType",
          "com.atlassian.greenhopper.customfield.epiclink.EpicLinkCFType"
  ).toJavaSet();

  /**
   * Collects the ids of projects where the user holds BROWSE_PROJECTS, so the visibility check can
   * test membership by id.
   */
  private static Set<Long> browsableProjects(Factory factory, ApplicationUser user) {
    Collection<Project> browsableProjects = factory.permissionManager.getProjects(ProjectPermissions.BROWSE_PROJECTS, user);
    Set<Long> browsableProjectIds = new java.util.HashSet<>(browsableProjects.size());
    for (Project project : browsableProjects) {
      browsableProjectIds.add(project.getId());
    }
    return browsableProjectIds;
  }

  /**
   * True as soon as any project tied to the field is in projectIds; false if the field has no
   * projects in the set or none at all.
   */
  private static boolean isCustomFieldVisibleInProjects(CustomField customField, Set<Long> projectIds) {
    for (Project associatedProject : customField.getAssociatedProjectObjects()) {
      if (projectIds.contains(associatedProject.getId())) {
        return true;
      }
    }
    return false;
  }

  private static String localizedName(Factory factory, SystemFieldCollector systemFieldCollector, Locale locale) {
    return factory.i18nResolver.getText(locale, systemFieldCollector.i18nKey());
  }

  /**
   * Keeps every custom field that is global (isAllProjects) or tied to a browsable project, in the
   * order customFieldManager returns them.
   */
  private static List<CustomField> visibleCustomFields(Factory factory, ApplicationUser user) {
    List<CustomField> visibleCustomFields = new ArrayList<>();

    Set<Long> browsableProjectIds = browsableProjects(factory, user);
    for (CustomField customField: factory.customFieldManager.getCustomFieldObjects()) {
      if (customField.isAllProjects() || isCustomFieldVisibleInProjects(customField, browsableProjectIds))
        visibleCustomFields.add(customField);
    }
    return visibleCustomFields;
  }
}
