/*
 * Builds, from an EDN card-layout description, the ordered list of field collectors to run, then
 * applies them to each issue to produce a flat attribute map. The key, summary and resolution
 * collectors always come first. Layout entries naming a system field, or a custom field by
 * ':jira.issue-field.cftype/' id, append further collectors, and custom fields are dispatched by
 * their field type. While collecting, collectors call the static put helpers, noteProject and
 * putUserInAttributes, which build deduplicated project and user lookup tables on this instance
 * that persist across every issue it processes. The include flags and the two maps expose those
 * tables to callers.
 */
package vivid.trace.ifc;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CascadingSelectCFType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.impl.LabelsCFType;
import com.atlassian.jira.issue.customfields.impl.MultiGroupCFType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.impl.MultiUserCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.customfields.impl.UserCFType;
import com.atlassian.jira.issue.customfields.impl.VersionCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.velocity.NumberTool;

import io.vavr.Tuple2;
import io.vavr.collection.HashMap;
import io.vavr.collection.List;
import io.vavr.collection.Stream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import us.bpsm.edn.Keyword;
import us.bpsm.edn.parser.Parseable;
import us.bpsm.edn.parser.Parser;
import us.bpsm.edn.parser.Parsers;

import vivid.trace.components.Factory;
import vivid.trace.ifc.cftype.AccountCustomFieldCFTypeCollector;
import vivid.trace.ifc.cftype.CFTypeCollector;
import vivid.trace.ifc.cftype.CascadingSelectCFTypeCollector;
import vivid.trace.ifc.cftype.DateCFTypeCollector;
import vivid.trace.ifc.cftype.DateTimeCFTypeCollector;
import vivid.trace.ifc.cftype.EpicLabelCFTypeCollector;
import vivid.trace.ifc.cftype.GenericTextCFTypeCollector;
import vivid.trace.ifc.cftype.LabelsCFTypeCollector;
import vivid.trace.ifc.cftype.MultiGroupCFTypeCollector;
import vivid.trace.ifc.cftype.MultiSelectCFTypeCollector;
import vivid.trace.ifc.cftype.MultiUserCFTypeCollector;
import vivid.trace.ifc.cftype.NumberCFTypeCollector;
import vivid.trace.ifc.cftype.ProjectCFTypeCollector;
import vivid.trace.ifc.cftype.RenderableTextCFTypeCollector;
import vivid.trace.ifc.cftype.SelectCFTypeCollector;
import vivid.trace.ifc.cftype.SprintCFTypeCollector;
import vivid.trace.ifc.cftype.TeamCustomFieldCFTypeCollector;
import vivid.trace.ifc.cftype.TextAreaCFTypeCollector;
import vivid.trace.ifc.cftype.URLCFTypeCollector;
import vivid.trace.ifc.cftype.UserCFTypeCollector;
import vivid.trace.ifc.cftype.VersionCFTypeCollector;
import vivid.trace.ifc.system.AffectsVersionsSystemFieldCollector;
import vivid.trace.ifc.system.ArchivedBySystemFieldCollector;
import vivid.trace.ifc.system.ArchivedDateSystemFieldCollector;
import vivid.trace.ifc.system.AssigneeSystemFieldCollector;
import vivid.trace.ifc.system.AttachmentsSystemFieldCollector;
import vivid.trace.ifc.system.ComponentsSystemFieldCollector;
import vivid.trace.ifc.system.CreatedSystemFieldCollector;
import vivid.trace.ifc.system.CreatorSystemFieldCollector;
import vivid.trace.ifc.system.DescriptionSystemFieldCollector;
import vivid.trace.ifc.system.DueDateSystemFieldCollector;
import vivid.trace.ifc.system.EnvironmentSystemFieldCollector;
import vivid.trace.ifc.system.FixVersionsSystemFieldCollector;
import vivid.trace.ifc.system.IssueTypeSystemFieldCollector;
import vivid.trace.ifc.system.KeySystemFieldCollector;
import vivid.trace.ifc.system.LabelsSystemFieldCollector;
import vivid.trace.ifc.system.ParentSystemFieldCollector;
import vivid.trace.ifc.system.PrioritySystemFieldCollector;
import vivid.trace.ifc.system.ProjectSystemFieldCollector;
import vivid.trace.ifc.system.ReporterSystemFieldCollector;
import vivid.trace.ifc.system.ResolutionDateSystemFieldCollector;
import vivid.trace.ifc.system.ResolutionSystemFieldCollector;
import vivid.trace.ifc.system.SecurityLevelSystemFieldCollector;
import vivid.trace.ifc.system.StatusSystemFieldCollector;
import vivid.trace.ifc.system.SubTaskSystemFieldCollector;
import vivid.trace.ifc.system.SummarySystemFieldCollector;
import vivid.trace.ifc.system.SystemFieldCollector;
import vivid.trace.ifc.system.TimeEstimateOriginalSystemFieldCollector;
import vivid.trace.ifc.system.TimeEstimateRemainingSystemFieldCollector;
import vivid.trace.ifc.system.TimeEstimateSpentSystemFieldCollector;
import vivid.trace.ifc.system.UpdatedSystemFieldCollector;
import vivid.trace.ifc.system.VotesSystemFieldCollector;
import vivid.trace.ifc.system.WatchersSystemFieldCollector;
import vivid.trace.ifc.system.WorkflowSystemFieldCollector;

public class IssueFieldCollector {

  /**
   * Every built-in system field collector, indexed by id into ISSUE_SYSTEM_FIELDS_MAP. The order
   * here does not drive collection order, which follows the mandatory list and then the layout.
   */
  private static final List<SystemFieldCollector> ALL_ISSUE_SYSTEM_FIELD_COLLECTORS =
      List.<SystemFieldCollector>of(
          new AffectsVersionsSystemFieldCollector(),
          new ArchivedBySystemFieldCollector(),
          new ArchivedDateSystemFieldCollector(),
          new AssigneeSystemFieldCollector(),
          new AttachmentsSystemFieldCollector(),
          new ComponentsSystemFieldCollector(),
          new CreatedSystemFieldCollector(),
          new CreatorSystemFieldCollector(),
          new DescriptionSystemFieldCollector(),
          new DueDateSystemFieldCollector(),
          new EnvironmentSystemFieldCollector(),
          new FixVersionsSystemFieldCollector(),
          new IssueTypeSystemFieldCollector(),
          new KeySystemFieldCollector(),
          new LabelsSystemFieldCollector(),
          new ParentSystemFieldCollector(),
          new PrioritySystemFieldCollector(),
          new ProjectSystemFieldCollector(),
          new ReporterSystemFieldCollector(),
          new ResolutionSystemFieldCollector(),
          new ResolutionDateSystemFieldCollector(),
          new SecurityLevelSystemFieldCollector(),
          new StatusSystemFieldCollector(),
          new SubTaskSystemFieldCollector(),
          new SummarySystemFieldCollector(),
          new TimeEstimateOriginalSystemFieldCollector(),
          new TimeEstimateRemainingSystemFieldCollector(),
          new TimeEstimateSpentSystemFieldCollector(),
          new UpdatedSystemFieldCollector(),
          new VotesSystemFieldCollector(),
          new WatchersSystemFieldCollector(),
          new WorkflowSystemFieldCollector());

  /**
   * Custom field types matched by exact canonical class name rather than instanceof. Each maps to
   * a collector class that must expose a public (CustomField, String) constructor, because
   * collectorForCustomFieldTypeByClazz builds it reflectively. These are checked before the
   * instanceof chain, so a match here wins.
   */
  private static final Map<String, Class<? extends CFTypeCollector>> CF_CLAZZ_TO_COLLECTOR_MAP =
      HashMap.<String, Class<? extends CFTypeCollector>>of(
              "com.atlassian.greenhopper.customfield.epiclabel.EpicLabelCFType", EpicLabelCFTypeCollector.class,
              "com.atlassian.greenhopper.customfield.sprint.SprintCFType", SprintCFTypeCollector.class,
              "com.tempoplugin.accounts.customfield.account.AccountCustomField", AccountCustomFieldCFTypeCollector.class,
              "com.tempoplugin.team.customfield.TeamCustomField", TeamCustomFieldCFTypeCollector.class)
          .toJavaMap();

  /**
   * Lookup from a layout id such as ':jira.issue-field.system/summary' to the collector whose id()
   * returns it.
   */
  public static final Map<String, SystemFieldCollector> ISSUE_SYSTEM_FIELDS_MAP =
      Stream.ofAll(ALL_ISSUE_SYSTEM_FIELD_COLLECTORS)
          .toJavaMap(item -> new Tuple2<>(item.id(), item));

  /**
   * Seeded ahead of any layout entries, so key, summary and resolution are collected for each
   * issue even when the layout is empty or cannot be parsed.
   */
  private static final java.util.List<SystemFieldCollector> MANDATORY_COLLECTORS =
      List.of(
              ISSUE_SYSTEM_FIELDS_MAP.get(":jira.issue-field.system/key"),
              ISSUE_SYSTEM_FIELDS_MAP.get(":jira.issue-field.system/summary"),
              ISSUE_SYSTEM_FIELDS_MAP.get(":jira.issue-field.system/resolution"))
          .toJavaList();

  /**
   * Ids of the mandatory collectors, used to drop layout entries that would otherwise add them a
   * second time.
   */
  private static final java.util.List<String> MANDATORY_COLLECTORS_IDS =
      Stream.ofAll(MANDATORY_COLLECTORS).map(SystemFieldCollector::id).toJavaList();

  /**
   * These name extractors map a null element to null, so putJoinedStringsInAttributes can filter
   * it out instead of failing.
   */
  public static final Function<ProjectComponent, String> ComponentNameFn =
      input -> input != null ? input.getName() : null;

  public static final Function<Group, String> GroupNameFn =
      input -> input != null ? input.getName() : null;

  public static final Function<Label, String> LabelNameFn =
      input -> input != null ? input.getLabel() : null;

  public static final Function<Option, String> OptionNameFn =
      input -> input != null ? input.getValue() : null;

  public static final Function<ApplicationUser, String> UserDisplayNameFn =
      input -> input != null ? input.getDisplayName() : null;

  public static final Function<Version, String> VersionNameFn =
      input -> input != null ? input.getName() : null;

  /**
   * Supplies the Jira services used here: the authentication context for the locale, the custom
   * field manager, the time tracking configuration and the i18n helper.
   */
  public final Factory factory;
  private final NumberTool numberTool;
  /**
   * Fixed at construction; collectAttributesForIssue runs these in this order.
   */
  private final Collection<Collector> collectors;
  /**
   * Project id to {key, name}, filled by noteProject. The first note of an id wins and later ones
   * are ignored.
   */
  private final Map<String, Map<String, String>> projectMap;
  /**
   * User key to {emailAddress, displayName}, filled through putUserInAttributes.
   */
  private final Map<String, Map<String, String>> userMap;
  /**
   * These four flags start false and are only ever set to true by their setters, never cleared for
   * the life of the instance.
   */
  private boolean isIncludeIssuePriorityMap;
  private boolean isIncludeIssueResolutionMap;
  private boolean isIncludeIssueStatusMap;
  private boolean isIncludeIssueTypeMap;

  /**
   * The number tool is bound to the current user's locale and the layout is parsed once, both
   * here. Changing which fields are collected therefore needs a new instance.
   */
  public IssueFieldCollector(String itemCardLayout, Factory factory) {

    this.factory = factory;
    this.numberTool = new NumberTool(factory.jiraAuthenticationContext.getLocale());
    this.collectors = assembleCollectors(itemCardLayout);
    this.projectMap = new java.util.HashMap<>();

    this.userMap = new java.util.HashMap<>();
    this.isIncludeIssuePriorityMap = false;
    this.isIncludeIssueResolutionMap = false;
    this.isIncludeIssueStatusMap = false;
    this.isIncludeIssueTypeMap = false;
  }

  public NumberTool getNumberTool() {
    return this.numberTool;
  }

  /**
   * Key looked up in each layout entry map to find its field id.
   */
  private static final Keyword EDN_ID_KEYWORD = Keyword.newKeyword("", "id");
  /**
   * Only the first EDN value is read, and it must be a list or vector of maps, each holding a
   * string under the id keyword. Example: [{:id ":jira.issue-field.system/status"}] yields key,
   * summary, resolution, status, in that order. A non-list top value, entries that are not maps
   * and ids that are not strings are skipped, leaving just the mandatory three.
   */
  private Collection<Collector> assembleCollectors(String itemCardLayoutEdnString) {

    Collection<Collector> cs = new ArrayList<>(MANDATORY_COLLECTORS);
    // Try-with-resources closes the parseable. On an IOException, any collectors added before it
    // stay in the returned list.
    try (Parseable parseable = Parsers.newParseable(itemCardLayoutEdnString)) {
      Parser parser =
          Parsers.newParser(Parsers.defaultConfiguration());
      Object list = parser.nextValue(parseable);
      if (list instanceof java.util.List<?>) {
        for (Object field : ((java.util.List<?>) list)) {
          if (field instanceof Map<?, ?>) {
            Object id = ((Map<?, ?>) field).get(EDN_ID_KEYWORD);
            if (id instanceof String) {
              addNonMandatoryCollectorById(cs, (String) id);
            }
          }
        }
      }
    } catch (IOException e) {
      // ignore
    }
    return cs;
  }

  private static String JIRA_ISSUE_FIELD_CFTYPE_PREFIX = ":jira.issue-field.cftype/";

  /**
   * Resolves one layout id. Mandatory ids are dropped, system ids append their shared collector,
   * and ':jira.issue-field.cftype/<number>' ids append a new collector for that custom field.
   * Repeated non-mandatory ids are not filtered, so listing a field twice runs its collector twice
   * against the same attributes.
   */
  private void addNonMandatoryCollectorById(Collection<Collector> collectors, String id) {

    if (MANDATORY_COLLECTORS_IDS.contains(id)) {
      return;
    }
    SystemFieldCollector collector = ISSUE_SYSTEM_FIELDS_MAP.get(id);
    if (collector != null) {
      collectors.add(collector);
    } else {
      // A malformed number or any failure in reflective construction skips only this id; other
      // layout entries still get collectors.
      try {
        if (id.startsWith(JIRA_ISSUE_FIELD_CFTYPE_PREFIX)) {
          // Long.decode accepts decimal, '0x' hex and leading-zero octal. For example,
          // ':jira.issue-field.cftype/10001' gives 10001, while a non-numeric suffix throws
          // NumberFormatException.
          Long customFieldId =
              Long.decode(id.substring(JIRA_ISSUE_FIELD_CFTYPE_PREFIX.length()));
          CustomField customField = factory.customFieldManager.getCustomFieldObject(customFieldId);
          // Ids of custom fields that do not exist add nothing.
          if (customField != null) {
            CustomFieldType<?, ?> customFieldType = customField.getCustomFieldType();

            io.vavr.control.Option<? extends Collector> customFieldCollectorOption =
                collectorForCustomFieldTypeByClazz(customField, id);
            if (customFieldCollectorOption.isDefined()) {
              collectors.add(customFieldCollectorOption.get());
            } else if (customFieldType instanceof CascadingSelectCFType) {
              collectors.add(new CascadingSelectCFTypeCollector(customField, id));
            } else if (customFieldType instanceof DateCFType) {
              collectors.add(new DateCFTypeCollector(customField, id));
            } else if (customFieldType instanceof DateTimeCFType) {
              collectors.add(new DateTimeCFTypeCollector(customField, id));
            } else if (customFieldType instanceof LabelsCFType) {
              collectors.add(new LabelsCFTypeCollector(customField, id));
            } else if (customFieldType instanceof MultiGroupCFType) {
              collectors.add(new MultiGroupCFTypeCollector(customField, id));
            } else if (customFieldType instanceof MultiSelectCFType) {
              collectors.add(new MultiSelectCFTypeCollector(customField, id));
            } else if (customFieldType instanceof MultiUserCFType) {
              collectors.add(new MultiUserCFTypeCollector(customField, id));
            } else if (customFieldType instanceof NumberCFType) {
              collectors.add(new NumberCFTypeCollector(customField, id));
            } else if (customFieldType instanceof ProjectCFType) {
              collectors.add(new ProjectCFTypeCollector(customField, id));
            } else if (customFieldType instanceof TextAreaCFType) {
              collectors.add(new TextAreaCFTypeCollector(customField, id));
            } else if (customFieldType instanceof RenderableTextCFType) {
              collectors.add(new RenderableTextCFTypeCollector(customField, id));
            } else if (customFieldType instanceof SelectCFType) {
              collectors.add(new SelectCFTypeCollector(customField, id));
            } else if (customFieldType instanceof URLCFType) {
              collectors.add(new URLCFTypeCollector(customField, id));
            } else if (customFieldType instanceof UserCFType) {
              collectors.add(new UserCFTypeCollector(customField, id));
            } else if (customFieldType instanceof VersionCFType) {
              collectors.add(new VersionCFTypeCollector(customField, id));
            } else if (customFieldType instanceof GenericTextCFType) {
              collectors.add(new GenericTextCFTypeCollector(customField, id));
            }
          }
        }
      } catch (NumberFormatException
          | NoSuchMethodException
          | InstantiationException
          | IllegalAccessException
          | InvocationTargetException e) {
        // ignore
      }
    }
  }

  /**
   * Each call gets a fresh attribute map, but the project and user tables on this instance keep
   * growing. A collector writing the same key as an earlier one overwrites it.
   */
  public Map<String, Object> collectAttributesForIssue(Issue issue) {

    Map<String, Object> attributes = new java.util.HashMap<>();
    for (Collector collector : collectors) {
      collector.collect(issue, attributes, this);
    }
    return attributes;
  }

  /**
   * Looks up the field type's canonical class name in CF_CLAZZ_TO_COLLECTOR_MAP. On a hit it calls
   * the collector's (CustomField, String) constructor. A missing constructor, or one that throws,
   * surfaces as the declared reflective exceptions, which the caller swallows.
   */
  private io.vavr.control.Option<? extends Collector> collectorForCustomFieldTypeByClazz(
          CustomField customField, String customFieldIdStr)
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
          InstantiationException {
    CustomFieldType<?, ?> customFieldType = customField.getCustomFieldType();
    String clazzName = customFieldType.getClass().getCanonicalName();
    Class<? extends CFTypeCollector> clazz = CF_CLAZZ_TO_COLLECTOR_MAP.get(clazzName);
    return clazz != null
        ? io.vavr.control.Option.of(
            clazz.getConstructor(CustomField.class, String.class).newInstance(customField, customFieldIdStr))
        : io.vavr.control.Option.none();
  }

  public boolean includeIssuePriorityMap() {
    return this.isIncludeIssuePriorityMap;
  }

  /**
   * Called by collectors to request the matching lookup table; repeated calls change nothing, and
   * no method unsets it.
   */
  public void setIncludeIssuePriorityMap() {
    this.isIncludeIssuePriorityMap = true;
  }

  public boolean includeIssueResolutionMap() {
    return this.isIncludeIssueResolutionMap;
  }

  public void setIncludeIssueResolutionMap() {
    this.isIncludeIssueResolutionMap = true;
  }

  public boolean includeIssueStatusMap() {
    return this.isIncludeIssueStatusMap;
  }

  public void setIncludeIssueStatusMap() {
    this.isIncludeIssueStatusMap = true;
  }

  public boolean includeIssueTypeMap() {
    return this.isIncludeIssueTypeMap;
  }

  public void setIncludeIssueTypeMap() {
    this.isIncludeIssueTypeMap = true;
  }

  /**
   * Unlike the flags, this is inferred from content: true once at least one project has been
   * noted.
   */
  public boolean includeProjectMap() {
    return this.projectMap != null && !this.projectMap.isEmpty();
  }

  public Map<String, Map<String, String>> projectMap() {
    return this.projectMap;
  }

  /**
   * True once putUserInAttributes has recorded at least one user.
   */
  public boolean includeUserMap() {
    return this.userMap != null && !this.userMap.isEmpty();
  }

  public Map<String, Map<String, String>> userMap() {
    return this.userMap;
  }

  /**
   * Records a project under the id string returned by putLongInAttributes. Option.none, as when
   * that id was null, records nothing. The first key and name seen for an id are kept.
   */
  public static void noteProject(
      IssueFieldCollector context, Project project, io.vavr.control.Option<String> id) {
    if (id.isDefined() && !context.projectMap.containsKey(id.get())) {
      Map<String, String> entry = new java.util.HashMap<>();
      entry.put("key", project.getKey());
      entry.put("name", project.getName());
      context.projectMap.put(id.get(), entry);
    }
  }

  /**
   * Reached only through putUserInAttributes after its null check, so user is non-null. Keyed by
   * user key, the same value stored in attributes, so the table resolves those keys to email and
   * display name.
   */
  private static void noteUser(ApplicationUser user, IssueFieldCollector context) {

    String userKey = user.getKey();
    if (!context.userMap.containsKey(userKey)) {
      Map<String, String> entry = new java.util.HashMap<>();
      entry.put("emailAddress", user.getEmailAddress());
      entry.put("displayName", user.getDisplayName());
      context.userMap.put(userKey, entry);
    }
  }

  /**
   * Stores epoch milliseconds as a decimal string, so a Date one second after the epoch becomes
   * "1000". A null date leaves the key absent.
   */
  public static void putDateInAttributes(Map<String, Object> attributes, String attributeKey, Date date) {
    if (date != null) {
      attributes.put(attributeKey, Long.toString(date.getTime()));
    }
  }

  /**
   * A null or empty iterable leaves the key absent. Otherwise null elements are dropped and the
   * rest joined with ", ", so [a, null, b] gives "a, b". An iterable of only nulls writes an empty
   * string. The iterable is walked twice, once to test emptiness and once to join, so it must
   * support repeated iteration.
   */
  public static void putJoinedStringsInAttributes(
          Map<String, Object> attributes, String attributeKey, Iterable<String> iterable) {
    if (iterable != null && iterable.iterator().hasNext()) {
      attributes.put(
          attributeKey,
          StreamSupport.stream(iterable.spliterator(), false)
              .filter(Objects::nonNull)
              .collect(Collectors.joining(", ")));
    }
  }

  /**
   * Returns the string written so the caller can reuse it, for example as the id passed to
   * noteProject. A null value writes nothing and returns none.
   */
  public static io.vavr.control.Option<String> putLongInAttributes(
          Map<String, Object> attributes, String attributeKey, Long l) {
    if (l != null) {
      String s = Long.toString(l);
      attributes.put(attributeKey, s);
      return io.vavr.control.Option.of(s);
    }
    return io.vavr.control.Option.none();
  }

  /**
   * Null strings are skipped, so this helper never stores a null value.
   */
  public static void putStringInAttributes(
          Map<String, Object> attributes, String attributeKey, String s) {
    if (s != null) {
      attributes.put(attributeKey, s);
    }
  }

  /**
   * Attributes hold only the user key; the email and display name go into the shared user table
   * once per key.
   */
  public static void putUserInAttributes(
          Map<String, Object> attributes,
          String attributeKey,
          ApplicationUser user,
          IssueFieldCollector context) {
    if (user != null) {
      putStringInAttributes(attributes, attributeKey, user.getKey());
      noteUser(user, context);
    }
  }

  /**
   * Builds a two-entry map under the keys "type" and "value".
   */
  public static Map<String, String> typedValue(String type, String value) {
    return HashMap.of(
            "type", type,
            "value", value)
        .toJavaMap();
  }

  /**
   * Reads days per week and hours per day from the time tracking configuration on every call, so
   * configuration changes apply without rebuilding. Both are rounded half-up to two decimals
   * (7.333 hours becomes 7.33) before the formatter renders the duration in its short localized
   * form.
   */
  public String formatShortDuration(Long duration) {
    double workDaysPerWeek = factory.timeTrackingConfiguration.getDaysPerWeek().doubleValue();
    double workHoursPerDay = factory.timeTrackingConfiguration.getHoursPerDay().doubleValue();
    JiraDurationUtils.PrettyDurationFormatter durationFormatter =
        new JiraDurationUtils.PrettyDurationFormatter(
            BigDecimal.valueOf(workHoursPerDay).setScale(2, RoundingMode.HALF_UP),
            BigDecimal.valueOf(workDaysPerWeek).setScale(2, RoundingMode.HALF_UP),
            factory.i18nHelper);
    return durationFormatter.shortFormat(duration, factory.jiraAuthenticationContext.getLocale());
  }
}
