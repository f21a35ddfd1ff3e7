/*
 * Reads and writes the "trace-visibility" aspect of access controls, both add-on wide (object
 * "addon", id "0") and per project (object "project", keyed by project id). A stored value is a
 * list of principal maps, each with a "type" and an "id". An empty list is saved as a single
 * marker entry, so a read can tell "no one" apart from "never set". A project with no value of its
 * own falls back to the add-on value, which in turn falls back to signed-in users. Reads can add
 * an "active" flag and an optional "name", and isVisibleToUser checks the computed list against
 * each principal's matching rule.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.List;
import io.vavr.collection.Stream;
import io.vavr.collection.TreeMap;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import vivid.trace.components.Factory;

@Named
public class TraceVisibilityAccessControl {

  private static final String INTERCHANGE_ACTIVE_KEY = "active";
  private static final String INTERCHANGE_NAME_KEY = "name";
  /**
   * Used only when the add-on has nothing stored; a project with no value of its own also reaches
   * it through getComputedForProject.
   */
  private static final Collection<Map<String, String>> DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY =
    Collections.singletonList(AccessControls.makeInterchangeValue("system", "signed-in-users"));
  // Stored in place of an empty list, so that an explicitly empty visibility differs from an unset one.
  private static final Map<String, String> EMPTY_MARKER = AccessControls.makeInterchangeValue("system", "defined");
  private static final Collection<Map<String, String>> EMPTY_TRACE_VISIBILITY =
    Collections.singletonList(EMPTY_MARKER);
  /**
   * The principal kinds an entry's "type" can name; an entry whose type matches none of their keys
   * is skipped when checking visibility and keeps its raw id as its name.
   */
  private static final List<ACPrincipal> ALL_AC_PRINCIPALS = List.of(
    new SystemACPrincipal(),
    new GroupACPrincipal(),
    new UserACPrincipal(),
    new ProjectRoleACPrincipal());
  /**
   * Keyed by each principal's getKey(), so a stored "type" string picks the principal that
   * interprets the "id".
   */
  private static final io.vavr.collection.Map<String,ACPrincipal> PRINCIPAL_MAP =
    ALL_AC_PRINCIPALS.toMap(acPrincipal -> new Tuple2<>(acPrincipal.getKey(), acPrincipal));

  private final AccessControls accessControls;
  private final Factory factory;

  @Inject
  public TraceVisibilityAccessControl(AccessControls accessControls, Factory factory) {
    this.accessControls = accessControls;
    this.factory = factory;
  }

  /**
   * Returns the raw id when the type is unknown or the principal gives no name; for example, a
   * user key that finds no user comes back as the key itself.
   */
  private static String nameFor(Option<Factory> factoryOption, String type, String id) {
    Option<ACPrincipal> principalOpt = PRINCIPAL_MAP.get(type);

    if (principalOpt.isDefined()) {
      Option<String> nameOption = principalOpt.get().nameFor(id, factoryOption);
      if (nameOption.isDefined()) { return nameOption.get(); }
    }

    return id;
  }

  private static boolean isSystemDefinedEmptyMarker(Map<String, String> member) {
    return EMPTY_MARKER.equals(member);
  }

  public void deleteForAddOn() {
    accessControls.deleteObjectAspect("addon", "0", "trace-visibility");
  }

  public void deleteForProject(Project project) {
    accessControls.deleteObjectAspect("project", project.getId().toString(), "trace-visibility");
  }

  /**
   * Extra fields a caller can request on read; each constant turns one member map into one
   * key/value pair that is merged into that member.
   */
  public enum OptionalFields {

    NAME {
      Tuple2<String,String> embellish(Map<String, String> member, Option<Factory> factoryOption) {
        return new Tuple2<>(INTERCHANGE_NAME_KEY, TraceVisibilityAccessControl.nameFor(factoryOption, member.get(
          "type"), member.get("id")));
      }
    };

    abstract Tuple2<String,String> embellish(Map<String, String> member, Option<Factory> factoryOption);
  }

  /**
   * Returns {"active": "false"} only for a "user" member whose key finds no user or an inactive
   * one; any other member, or a call without a factory, gets an empty map and so gains no key.
   */
  private static io.vavr.collection.Map<String,String> accountData(Map<String, String> member,
      Option<Factory> factoryOption) {
    if (factoryOption.isDefined()) {
      String principalType = member.get("type");

      if (UserACPrincipal.TYPE_user.equals(principalType)) {
        ApplicationUser user = factoryOption.get().userManager.getUserByKey(member.get("id"));

        if (user == null || !user.isActive()) {
          return TreeMap.of(INTERCHANGE_ACTIVE_KEY, "false");
        }
      }
    }
    return TreeMap.empty();
  }

  /**
   * Each result merges the stored member, then the account data, then the requested fields into a
   * sorted TreeMap; vavr's merge keeps the existing value on a key collision, so stored keys win.
   * For example, {type:user, id:k1} for an inactive user with NAME requested becomes
   * {active:false, id:k1, name:<display name>, type:user}. A null factory becomes Option.none,
   * which adds no "active" key, and names then fall back to ids.
   */
  public static java.util.List<Map<String, String>> embellishWithFields(Collection<Map<String, String>> members,
      OptionalFields[] fields, Factory factory) {

    return Stream.ofAll(members).<Map<String, String>>map(member ->
      TreeMap.ofAll(member)
        .merge(accountData(member, Option.of(factory)))
        .merge(Stream.of(fields).toMap(optionalFields -> optionalFields.embellish(member, Option.of(factory))))
        .toJavaMap()
    ).toJavaList();
  }

  /**
   * Three outcomes: a lone stored marker gives an empty list, other stored members come back
   * embellished, and nothing stored (null or empty) gives the signed-in-users default,
   * embellished.
   */
  public Collection<Map<String, String>> getForAddOn(OptionalFields... fields) {
    Collection<Map<String, String>> members =
      accessControls.getValues("addon", "0", Collections.singleton("trace-visibility"));

    if (members != null && !members.isEmpty()) {
      // Only a lone marker means "explicitly empty"; a marker stored beside other members is
      // returned as an ordinary entry.
      if (members.size() == 1 && isSystemDefinedEmptyMarker(members.iterator().next())) {
        return Collections.emptyList();
      }
      return embellishWithFields(members, fields, factory);
    }
    return embellishWithFields(DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY, fields, factory);
  }

  /**
   * Unlike getForAddOn, this returns none when nothing is stored and leaves the fallback to the
   * caller; an explicitly empty project list is Some(empty), which stops inheritance.
   */
  public Option<Collection<Map<String, String>>> getForProject(Project project, OptionalFields... fields) {
    Collection<Map<String, String>> members =
      accessControls.getValues("project", project.getId().toString(), Collections.singleton("trace-visibility"));

    if (members != null && !members.isEmpty()) {
      if (members.size() == 1 && isSystemDefinedEmptyMarker(members.iterator().next())) {
        return Option.of(Collections.emptyList());
      }
      return Option.of(embellishWithFields(members, fields, factory));
    }
    return Option.none();
  }

  public Collection<Map<String, String>> getComputedForProject(Project project, OptionalFields... fields) {
    Option<Collection<Map<String, String>>> projectValue = getForProject(project, fields);

    // For example, a project with nothing stored and an add-on with nothing stored yields the
    // single signed-in-users entry.
    return projectValue.isDefined() ? projectValue.get() : getForAddOn(fields);
  }

  /**
   * True as soon as any entry's principal accepts its id for this project, user and factory. An
   * explicitly empty list denies everyone. No optional fields are requested because only "type"
   * and "id" are read.
   */
  public boolean isVisibleToUser(Project project, ApplicationUser user, Factory f) {
    ACPrincipal.Context context = new ACPrincipal.Context(project, user, f);
    Collection<Map<String, String>> visibility = getComputedForProject(project);

    for (Map<String, String> entry : visibility) {
      String type = entry.get("type");
      String id = entry.get("id");

      if (PRINCIPAL_MAP.containsKey(type)) {
        Option<ACPrincipal> principalOpt = PRINCIPAL_MAP.get(type);
        if (principalOpt.isDefined() && principalOpt.get().isEqual(id, context)) {
          return true;
        }
      }
    }
    return false;
  }

  public void setForAddOn(Collection<Map<String, String>> membership) {
    set(membership, "addon", "0");
  }

  public void setForProject(Project project, Collection<Map<String, String>> membership) {
    set(membership, "project", project.getId().toString());
  }

  /**
   * Null and empty input are both stored as the marker list, so later reads return an empty list
   * instead of inheriting from the add-on or the default.
   */
  private void set(Collection<Map<String, String>> membership, String scope, String objectId) {
    accessControls.setValues(scope, objectId, "trace-visibility",
      (membership == null || membership.isEmpty()) ? EMPTY_TRACE_VISIBILITY : membership);
  }
}
