/*
 * Handles visibility entries of type "user", whose id is a user key. Matching compares the current
 * user with the user found for that key, and naming uses that user's display name. provideData
 * lists every application user under the "user" key as a map of id, name and type, adding "active"
 * false for inactive users.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class UserACPrincipal implements ACPrincipal, Providers.Provider<Factory> {
  public static final String TYPE_user = "user";

  public String getKey() {
    return TYPE_user;
  }

  /**
   * A null current user never matches. A key that finds no user gives null, which a non-null
   * current user never equals.
   */
  public boolean isEqual(String id, Context context) {
    ApplicationUser expected = context.user;
    ApplicationUser actual = context.f.userManager.getUserByKey(id);
    return expected != null && expected.equals(actual);
  }

  /**
   * Without a factory there is no user manager to look up, so no name is given and callers fall
   * back to the id.
   */
  public Option<String> nameFor(String id, Option<Factory> factoryOption) {
    if (factoryOption.isEmpty()) {
      return Option.none();
    }

    ApplicationUser user = factoryOption.get().userManager.getUserByKey(id);
    return user != null ? Option.of(user.getDisplayName()) : Option.none();
  }

  /**
   * Inactive users get "active" set to "false"; active users have no "active" key at all.
   */
  public static Option<Map<String, String>> userData(@Nullable ApplicationUser user) {
    if (user == null) {
      return Option.none();
    }

    HashMap<? extends String,? extends String> more = user.isActive()
      ? HashMap.empty()
      : HashMap.of("active", "false");

    return Option.of(
      HashMap.of(
        "id", user.getKey(),
        "name", user.getDisplayName(),
        "type", TYPE_user
      )
      .merge(more)
      .toJavaMap());
  }

  /**
   * Puts the list into the accumulator under "user", replacing any earlier value for that key.
   */
  public void provideData(Factory factory, Map<String, Object> accumulator) {
    Collection<ApplicationUser> systemUsers = factory.userManager.getAllApplicationUsers();
    List<Map<String,?>> users = new ArrayList<>(systemUsers.size());

    for (ApplicationUser user: systemUsers) {
      Option<Map<String, String>> ud = userData(user);
      if (ud.isDefined()) {
        users.add(ud.get());
      }
    }

    accumulator.put(getKey(), users);
  }
}
