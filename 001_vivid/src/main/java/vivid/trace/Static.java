package vivid.trace;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.joda.time.DateTime;

import vivid.cherimoya.annotation.Constant;
import vivid.jiracompatibility.VJCLibrary;
import vivid.jiracompatibility.VJCUser;
import vivid.trace.jql.RelationsResults;

public class Static {
   public static final String VIVID_TRACE_PLUGIN_KEY = "vivid.trace";

   private Static() {
      // Cannot be instantiated.
   }

   @Constant
   public static final String TRUE_VALUE = "true";

   @Constant
   public static final String FALSE_VALUE = "false";

   @Constant
   public static final String LINKS_FUNCTION_NAME = "links";

   @Constant
   public static final String PARENTS_FUNCTION_NAME = "parents";

   @Constant
   public static final String RELATIONS_FUNCTION_NAME = "relations";

   @Constant
   public static final String RELATES_WITH_FUNCTION_NAME = "relatesWith";

   @Constant
   public static final String SUBTASKS_FUNCTION_NAME = "subtasks";

   @Constant
   public static final String INWARD_ISSUE_LINKS_KEYWORD = "inward";

   @Constant
   public static final String OUTWARD_ISSUE_LINKS_KEYWORD = "outward";

   @Constant
   public static final String PARENTS_KEYWORD = "parents";

   @Constant
   public static final String SUBTASKS_KEYWORD = "subtasks";

   public static final String PARENT_SUBTASK_RELATION_OUTWARD_NAME = "Sub-task";

   @Constant
   public static final String JIRA_AGILE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE = "jira_gh_epic_story";

   @Constant
   public static final String UTF_8_ENCODING = "UTF-8";

   @Constant
   private static final String CSV_SEPARATOR = ",";

   @Constant
   public static final String HTML_SLASH_A = "</a>";

   /**
    * Converts the input String to an Integer, if possible.
    * 
    * @return Optional of the Integer parsed from the input String,
    *         if it is a valid representation of an Integer; else
    *         {@link Optional#absent()}
    */
   public static Optional<Integer> asInteger(String s) {
      // Integer.valueOf throws NumberFormatException on null as well as on bad text, so a null
      // input also gives absent().
      try {
         return Optional.of(Integer.valueOf(s));
      } catch (NumberFormatException ex) {
         return Optional.absent();
      }
   }

   public static Collection<IssueLinkType> allIssueLinkTypes(
         final IssueLinkTypeManager issueLinkTypeManager) {
      // Regular link types come first and epic-story types are appended after them. This method
      // does no de-duplication.
      Collection<IssueLinkType> issueLinkTypes = new ArrayList<>();
      issueLinkTypes.addAll(issueLinkTypeManager.getIssueLinkTypes());
      issueLinkTypes.addAll(issueLinkTypeManager
            .getIssueLinkTypesByStyle(JIRA_AGILE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE));
      return issueLinkTypes;
   }

   /**
    * Returns a Long from the input String, if possible.
    * 
    * @return the Long from the input String,
    *         if it is a valid representation of a Long; else null.
    */
   public static Long asLong(String s) {
      // Null input also ends up here, because Long.valueOf throws NumberFormatException for null.
      try {
         return Long.valueOf(s);
      } catch (NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Parses the input collection of Strings as Longs; ignores unparsable
    * Strings.
    * 
    * @return set of the parsed Longs.
    */
   public static Collection<Long> asLongs(Collection<String> ss) {
      // A HashSet collapses equal values, so "7" and "07" give one entry. Null or unparsable
      // entries are skipped, which leaves the result empty rather than failing.
      Set<Long> longs = new HashSet<>(ss.size());
      for (String s : ss) {
         try {
            longs.add(Long.valueOf(s));
         } catch (NumberFormatException ex) {
            // Ignore; nothing to do.
         }
      }
      return longs;
   }

   /**
    * Returns the first non-null member of the input T[] or null if all members
    * of the T[] are null.
    */
   public static <T> T coalesce(T... items) {
      // Returns null with no arguments. Passing a null array itself throws NullPointerException.
      for (T i : items) {
         if (null != i)
            return i;
      }
      return null;
   }

   /** Converts the given Iterable<T> to Collection<T>. */
   public static <T> Collection<T> collectionFrom(Iterable<T> iter) {
      final Collection<T> list = new ArrayList<T>();
      for (T item : iter) {
         list.add(item);
      }
      return list;
   }

   /**
    * Duplicates the specified collection.
    * If {@code coll} is null or empty, an empty enum set is returned.
    * 
    * Needed because {@link EnumSet#copyOf} fails with IllegalArgumentException
    * if the collection {@code coll} is empty.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public static <T extends Enum<T>> EnumSet<T> copyOfEnumSet(Class<T> clazz,
         List<T> coll) {
      // clazz is only used for the empty case, where there is no element to take the enum type
      // from.
      return coll == null || coll.isEmpty()
            ? EnumSet.noneOf(clazz) :
            EnumSet.copyOf(coll);
   }

   /**
    * Formats a date for display to the logged-in user, using JIRA's date style.
    */
   public static String formatDateForLoggedInUser(DateTime date,
         DateTimeFormatterFactory dateTimeFormatterFactory) {
      return dateTimeFormatterFactory.formatter().forLoggedInUser().withStyle(DateTimeStyle.DATE)
            .format(date.toDate());
   }

   /**
    * Returns the first IssueLinkType with the JIRA Agile epic-story style, if any.
    */
   public static Optional<IssueLinkType> getGreenhopperEpicIssueLinkType(
         final IssueLinkTypeManager issueLinkTypeManager) {
      final Collection<IssueLinkType> issueLinkTypes = issueLinkTypeManager
            .getIssueLinkTypesByStyle(Static.JIRA_AGILE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE);
      // When several link types share the epic-story style, which one comes first depends on the
      // manager's collection order.
      return null == issueLinkTypes || issueLinkTypes.isEmpty()
            ? Optional.<IssueLinkType> absent()
            : Optional.of(issueLinkTypes.iterator().next());
   }

   /**
    * Allows access to an {@link Issue} only when the user may browse its project,
    * unless security is overridden.
    * 
    * @return null when issue is null or when securityOverride is false and the user lacks
    *         permission to browse the issue, otherwise issue.
    */
   public static Issue getIssueSecure(Issue issue, VJCUser u,
         boolean securityOverride,
         Optional<RelationsResults.Builder> results, PermissionManager permissionManager) {
      if (null == issue)
         return null;

      if (!securityOverride) {
         if (!VJCLibrary.hasPermission(permissionManager, ProjectPermissions.BROWSE_PROJECTS, issue, u)) {
            // The denial is recorded on the builder so callers can tell a hidden issue apart from
            // one that does not exist.
            if (results.isPresent())
               results.get().noteInsufficientPermissions();
            return null;
         }
      }

      return issue;
   }

   public static String getText(Optional<I18nHelper> i18nHelperOptional,
         String i18nKey,
         Serializable... params) {
      // Without a helper the raw key is returned and params are dropped.
      return i18nHelperOptional.isPresent() ? i18nHelperOptional.get().getText(i18nKey, params)
            : i18nKey;
   }

   public static boolean hasAnyJiraGlobalAdminPermission(
         GlobalPermissionManager globalPermissionManager, VJCUser u) {
      // System admin is checked first, and the second lookup happens only when that fails.
      return VJCLibrary.hasPermission(globalPermissionManager, GlobalPermissionKey.SYSTEM_ADMIN, u)
            || VJCLibrary.hasPermission(globalPermissionManager,
                  GlobalPermissionKey.ADMINISTER, u);
   }

   public static boolean hasJiraAdministratorsPermission(
         GlobalPermissionManager globalPermissionManager, VJCUser u) {
      return VJCLibrary.hasPermission(globalPermissionManager,
            GlobalPermissionKey.ADMINISTER, u);
   }

   public static boolean hasJiraSystemAdministratorsPermission(
         GlobalPermissionManager globalPermissionManager, VJCUser u) {
      return VJCLibrary.hasPermission(globalPermissionManager, GlobalPermissionKey.SYSTEM_ADMIN, u);
   }

   public static boolean hasVisibleProjects(PermissionManager permissionManager, VJCUser u) {
      return VJCLibrary.hasPermission(permissionManager, ProjectPermissions.BROWSE_PROJECTS, u);
   }

   /**
    * Checks whether one of the IssueLinkTypes of the specified {@link IssueLink}s is
    * among the given traversable issue link type ids.
    */
   public static boolean isAnyIssueLinkTypeTraversable(Collection<Long> effectiveIssueLinkTypesOverride,
         Collection<IssueLink> issueLinks) {
      for (IssueLink issueLink : issueLinks)
         if (Static.isIssueLinkTypeTraversable(effectiveIssueLinkTypesOverride, issueLink))
            return true;
      return false;
   }

   /**
    * Checks whether the {@link IssueLinkType} of the specified {@link IssueLink} is
    * among the given traversable issue link type ids.
    */
   public static boolean isIssueLinkTypeTraversable(Collection<Long> effectiveIssueLinkTypesOverride,
         IssueLink issueLink) {
      final Long issueLinkTypeId = issueLink.getLinkTypeId();
      return effectiveIssueLinkTypesOverride.contains(issueLinkTypeId);
   }

   /**
    * Resolves the specified {@link String} reference to a JQL issue argument to an
    * {@link Issue} by the passed in {@link JqlIssueSupport}.
    * 
    * First, the String is matched against issue keys, then is attempted to parse it
    * as issue ID.
    * 
    * @param overrideSecurity
    * @param jqlIssueSupport
    * @return the matching issue on success, null otherwise.
    */
   public static Issue issueForArg(String issueArg,
         VJCUser u, boolean overrideSecurity,
         JqlIssueSupport jqlIssueSupport) {
      // First: try parse it as issue key

      // When security is overridden, the issue is looked up without permission checks;
      // otherwise only issues visible to the user are returned.
      final Issue issueByKey = overrideSecurity ?
            jqlIssueSupport.getIssue(issueArg) :
            VJCLibrary.getIssuesSecure(jqlIssueSupport, issueArg, u);
      // A numeric argument such as "10000" is tried as a key before it is tried as an id.
      if (null != issueByKey)
         return issueByKey;

      // Second: try parse it as issue id
      final Long issueId = asLong(issueArg);
      // Non-numeric arguments skip the id lookup and give null.
      if (null != issueId) {
         final Issue issueById = overrideSecurity ?
               jqlIssueSupport.getIssue(issueId) :
               VJCLibrary.getIssueSecure(jqlIssueSupport, issueId, u);
         if (null != issueById)
            return issueById;
      }

      return null;
   }

   public static String upmUrl(ApplicationProperties applicationProperties) {
      return applicationProperties.getBaseUrl(UrlMode.CANONICAL)
            + "/plugins/servlet/upm#manage/" + Static.VIVID_TRACE_PLUGIN_KEY;
   }

   public static Set<String> readFromCsvString(String csvString) {
      final Set<String> entries = new HashSet<>();
      // StringTokenizer drops empty tokens and does not trim. "a,,b" reads as {a,b} and "a, b" as
      // {"a"," b"}. An empty string gives an empty set, and null throws NullPointerException.
      // Order and duplicates are lost.
      for (final StringTokenizer tokenizer = new StringTokenizer(csvString, CSV_SEPARATOR); tokenizer
            .hasMoreTokens();) {
         final String entry = tokenizer.nextToken();
         entries.add(entry);
      }
      return entries;
   }

   /**
    * Entries are joined unescaped, so an entry that contains a comma reads back from
    * readFromCsvString as several entries.
    */
   public static String writeToCsvString(Collection<String> entries) {
      // Use Guava's Joiner when writing comma-separated lists.
      return Joiner.on(CSV_SEPARATOR).join(entries);
   }

   /**
    * Returns an opening HTML anchor tag for the given href.
    */
   public static String HTML_A(String s) {
      return "<a href=\"" + s + "\">";
   }

   /**
    * @return true if String arg is null, or a zero-length string after handling
    *         whitespace
    */
   public static boolean isBlank(String s) {
      // trim() removes every char up to U+0020, so a string of only spaces, tabs or newlines
      // counts as blank.
      return null == s
            || s.trim().length() <= 0;
   }

   /**
    * @return true if s is quoted with a specific quote character c, for example single or double.
    */
   public static boolean isQuoted(String s, char c) {
      // Needs at least one character between the quotes, so "''" (length 2) is not treated as
      // quoted.
      return null != s
            && s.length() > 2
            && s.charAt(0) == c && s.charAt(s.length() - 1) == c;
   }

   /**
    * @return the unquoted String, by extracting the trimmed interior substring between single
    *         or double quotes; otherwise the input String.
    */
   public static String unquoted(String s) {
      // Null and unquoted strings come back unchanged. "' x '" becomes "x". Only one layer of
      // quotes is removed.
      return !isQuoted(s, '\'') && !isQuoted(s, '"')
            ? s
            : s.substring(1, s.length() - 1).trim();
   }

}
