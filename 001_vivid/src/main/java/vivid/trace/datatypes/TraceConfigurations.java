package vivid.trace.datatypes;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.java.ao.Query;

import vivid.lib.atlassian.ActiveObjectz;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;
import vivid.trace.accesscontrols.TraceConfigurationAccessControl;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.accesscontrols.UserACPrincipal;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.Factory;
import vivid.trace.components.Favorites;
import vivid.trace.components.Providers;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.jira.lib.Jira;

/**
 * Storage and access for Trace Configurations.
 *
 * An entry contains the configuration text, a displayable name, the key of
 * the user who created it (none for bundled configurations), and the
 * creation timestamp in epoch milliseconds.
 *
 * Access to each Trace Configuration is governed by its ACL, maintained
 * through TraceConfigurationAccessControl.
 */
@SuppressWarnings({"UnusedSignature", "RedundantLabeledSwitchRuleCodeBlock", "EnhancedSwitchMigration"})
@Named
public class TraceConfigurations
{
  /* ********************************************************************** */

  public static final String ACL_JSON_KEY = "acl";
  // Each constant is the getKey of exactly one provider below, and it names that entry in the maps
  // from getAsMap. Renaming one changes the key callers must request and read.
  public static final String CONFIGURATION_JSON_KEY = "configuration";
  public static final String CREATION_JSON_KEY = "creation";
  public static final String CREATOR_JSON_KEY = "creator";
  public static final String TIMESTAMP_JSON_KEY = "timestamp";
  public static final String EFFECTIVE_ACCESS_JSON_KEY = "effective-access";
  public static final String FAVORITE_JSON_KEY = "favorite";
  public static final String FAVORITE_COUNT_JSON_KEY = "favorite-count";
  public static final String ID_JSON_KEY = "id";
  public static final String NAME_JSON_KEY = "name";

  /* ********************************************************************** */

  private final ActiveObjects activeObjects;
  private final Factory f;
  private final Favorites favorites;
  private final TraceConfigurationAccessControl
      traceConfigurationAccessControl;
  private final TraceConfigurationMRU traceConfigurationMRU;

  /* ********************************************************************** */

  @Inject
  public TraceConfigurations(
    final @ComponentImport ActiveObjects activeObjects,
    final Factory f,
    final Favorites favorites,
    final TraceConfigurationAccessControl traceConfigurationAccessControl,
    final TraceConfigurationMRU traceConfigurationMRU
  )
  {
    this.activeObjects = activeObjects;
    this.f = f;
    this.favorites = favorites;
    this.traceConfigurationAccessControl = traceConfigurationAccessControl;
    this.traceConfigurationMRU = traceConfigurationMRU;
  } // constructor

  /* ********************************************************************** */

  private static class Context
  {
    /**
     * Per-request bundle handed to each provider. Only the requested providers read it.
     */
    private final ApplicationUser user;
    private final Favorites favorites;
    private final TraceConfigurationAO traceConfigurationAO;
    private final TraceConfigurationAccessControl
        traceConfigurationAccessControl;
    private final Factory factory;
    private Context(
      final ApplicationUser user,
      final Favorites favorites,
      final TraceConfigurationAO traceConfigurationAO,
      final TraceConfigurationAccessControl traceConfigurationAccessControl,
      final Factory factory
    )
    {
      this.user = user;
      this.favorites = favorites;
      this.traceConfigurationAO = traceConfigurationAO;
      this.traceConfigurationAccessControl =
        traceConfigurationAccessControl;
      this.factory = factory;
    } // constructor
  } // class

  /* ********************************************************************** */

  @SuppressWarnings("SpellCheckingInspection")
  private static final Providers.Provider<Context> ACCESS_CONTROL_LIST =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return ACL_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        // ACEs are returned with the principal's display name added, not as stored.
        final int id = context.traceConfigurationAO.getID();
        final Collection<Map<String, String>> acl =
          context.traceConfigurationAccessControl.getAcl(id);
        accumulator.put(
          getKey(),
          TraceVisibilityAccessControl.embellishWithFields(
            acl,
            new TraceVisibilityAccessControl.OptionalFields[] {TraceVisibilityAccessControl.OptionalFields.NAME},
            context.factory));
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> CONFIGURATION =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return CONFIGURATION_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        accumulator.put(
          getKey(),
          context.traceConfigurationAO.getConfiguration());
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> CREATION =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return CREATION_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        final Map<String, Object> data = new HashMap<>();
        // The creator key is null for bundled entries and for entries whose creator was erased. In
        // that case no user data comes back and "creator" is left out, while "timestamp" is always
        // present.
        final String userKey = context.traceConfigurationAO.getCreatedBy();
        final ApplicationUser user =
          context.factory.userManager.getUserByKey(userKey);
        final Option<Map<String, String>> ud =
          UserACPrincipal.userData(user);
        // Only present when the user key resolves to a user.
        if (ud.isDefined()) data.put(CREATOR_JSON_KEY, ud.get());
        data.put(
          TIMESTAMP_JSON_KEY,
          context.traceConfigurationAO.getCreationTimestamp());
        accumulator.put(getKey(), data);
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  @SuppressWarnings("SpellCheckingInspection")
  private static final Providers.Provider<Context> EFFECTIVE_ACCESS =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return EFFECTIVE_ACCESS_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        // When no access level applies, the key is omitted altogether rather than set to null. The
        // favorite keys, by contrast, are always filled in.
        final Option<TraceConfigurationAccessControl.TraceConfigurationAccess>
          effectiveAccess =
          context.traceConfigurationAccessControl.effectiveAccess(
            context.traceConfigurationAO.getID(),
            context.user); // May be NULL.
        if (effectiveAccess.isDefined())
          accumulator.put(getKey(), effectiveAccess.get().toString());
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> FAVORITE =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return FAVORITE_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        accumulator.put(
          getKey(),
          context.favorites.isTraceConfigurationFavorited(
            context.traceConfigurationAO.getID(),
            context.user));
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> FAVORITE_COUNT =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return FAVORITE_COUNT_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        accumulator.put(
          getKey(),
          context.favorites.traceConfigurationFavoriteCount(
            context.traceConfigurationAO.getID()));
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> ID =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return ID_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        accumulator.put(
          getKey(),
          context.traceConfigurationAO.getID());
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  private static final Providers.Provider<Context> NAME =
    new Providers.Provider<>()
    {
      @Override
      public String getKey()
      {
        return NAME_JSON_KEY;
      } // getKey
      @Override
      public void provideData(
        final Context context,
        final Map<String, Object> accumulator)
      {
        accumulator.put(
          getKey(),
          context.traceConfigurationAO.getName());
      } // provideData
    }; // anon. subclass of Provider

  /* ********************************************************************** */

  @SuppressWarnings("SpellCheckingInspection")
  private static final Providers<Context> providers =
    new Providers<>(
    Arrays.asList(
      ACCESS_CONTROL_LIST,
      CONFIGURATION,
      CREATION,
      EFFECTIVE_ACCESS,
      FAVORITE,
      FAVORITE_COUNT,
      ID,
      NAME
    )
  );

  /* ********************************************************************** */

  /**
   * Create a traceConfiguration for this user.
   *
   * - Add this user to the ACL as Owner.
   * - Automatically add this traceConfiguration to this user's
   *   Favorites list.
   * - Automatically insert MRU entry for this traceConfiguration and this user.
   *
   *
   * @param traceConfiguration configuration text.
   * @param name displayable name.
   * @param user creating user.
   * @return created entity.
   */

  public TraceConfigurationAO createTraceConfiguration(
    final String traceConfiguration,
    final String name,
    final ApplicationUser user)
  {
    // The entity must be created first, because the ACL, favorite and MRU entries all need its
    // generated ID.
    final TraceConfigurationAO entity = create(
      traceConfiguration,
      name,
      user.getKey(),
      Instant.now().toEpochMilli());
    // Making the creator OWNER satisfies the rule that setAcl later enforces: at least one owner.
    traceConfigurationAccessControl.set(
      entity.getID(),
      user,
      TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER);
    favorites.favoriteTraceConfiguration(
      entity.getID(),
      user);
    // The creator's MRU entry exists from the start, just as the configuration also starts out in
    // the creator's favorites.
    traceConfigurationMRU.updateOrInsert(entity.getID(), user);
    return entity;
  } // createTraceConfiguration

  /* ********************************************************************** */

  /**
   * Create a bundled traceConfiguration without a creating user.
   * The system owner is appointed Owner and everyone is a Viewer.
   *
   *
   * @param traceConfiguration configuration text.
   * @param name displayable name.
   * @return created entity.
   */

  public TraceConfigurationAO createBundledTraceConfiguration(
    final String traceConfiguration,
    final String name)
  {
    final TraceConfigurationAO entity = create(
      traceConfiguration,
      name,
      null,
      Instant.now().toEpochMilli());
    // This bypasses validateAcl and stores the ACL directly, keyed by the ID as a string. It still
    // meets the at-least-one-owner rule, because the system owner gets OWNER and everyone gets
    // VIEWER.
    traceConfigurationAccessControl.setACL(
      Integer.toString(entity.getID()),
      Arrays.asList(
        io.vavr.collection.HashMap
          .of("aspect",
            TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER.toString(),
            "type", "system",
            "id", "owner")
          .toJavaMap(),
        io.vavr.collection.HashMap
          .of("aspect",
            TraceConfigurationAccessControl.TraceConfigurationAccess.VIEWER.toString(),
            "type", "system",
            "id", "everyone")
          .toJavaMap()));
    return entity;
  } // createBundledTraceConfiguration

  /* ********************************************************************** */

  /**
   * Delete traceConfiguration.
   *
   * Step 1. Delete any MRU entries.
   * Step 2. Delete any references on anyone's Favorites lists.
   * Step 3. Delete any ACL components.
   * Step 4. Finally, delete base data.
   *
   * @param id traceConfiguration id.
   */

  public void deleteTraceConfiguration(
    final int id)
  {
    // Dependents are removed before the base row, so nothing is left pointing at a missing
    // configuration. If a step throws, the base row survives and the deletion can be run again.
    traceConfigurationMRU.deleteAllForTraceConfigurationId(id);
    favorites.deleteAllForTraceConfiguration(id);
    traceConfigurationAccessControl.delete(id);
    delete(id);
  } // deleteTraceConfiguration

  /* ********************************************************************** */

  /**
   * Given a user of this request, convert this AO to a map holding the
   * requested keys.
   *
   * @param user user.
   * @param entity entity.
   * @param keys keys.
   * @return map of the requested keys.
   */

  public Map<String, Object> getAsMap(
    final ApplicationUser user,
    final TraceConfigurationAO entity,
    final Collection<String> keys)
  {
    // A fresh Context is built per call so that the per-user providers (effective access,
    // favorite) answer for this request's user. That user may be null for anonymous access.
    final Context context =
      new Context(
        user,
        favorites,
        entity,
        traceConfigurationAccessControl,
        f);
    return providers.fulfill(keys, context);
  } // getAsMap

  /* ********************************************************************** */

  /**
   * Return this trace configuration, unless ACL fails.
   * Jira administrators bypass the ACL.
   *
   * @param traceConfigurationId trace configuration id.
   * @param user user.
   * @return fulfilled option.
   */

  @SuppressWarnings("RedundantLabeledSwitchRuleCodeBlock")
  public Option<TraceConfigurationAO> getTraceConfiguration(
    final int traceConfigurationId,
    final ApplicationUser user)
  {
    final Option<TraceConfigurationAO> entity =
      get(traceConfigurationId);
    // A missing ID and a denied user both yield none, so callers cannot tell the two cases apart.
    if (entity.isEmpty()) return Option.none();
    // The null check must come first: an anonymous user has no admin permission to look up.
    // Anonymous users still reach the ACL check below with a null user.
    final boolean hasAdminAccess =
      ( user != null )
        && Jira.hasJiraAdministratorsPermission(
              f.globalPermissionManager,
              user); /* user may be null if Anonymous User */
    if (hasAdminAccess) return entity;
    if (!traceConfigurationAccessControl.canAccess(
      traceConfigurationId,
      user,
      TraceConfigurationAccessControl.TraceConfigurationAccess.VIEWER))
      return Option.none();
    return entity;
  } // getTraceConfiguration

  /* ********************************************************************** */

  /**
   * List ALL trace configurations without applying ACL.
   *
   * @return collection
   */

  public Collection<TraceConfigurationAO> listAllTraceConfigurations()
  {
    // No ACL filtering happens here. The result is a fixed-size list backed by the found array, so
    // it cannot be added to or removed from.
    final TraceConfigurationAO[] entities =
      activeObjects.executeInTransaction(() ->
        activeObjects.find(TraceConfigurationAO.class));
    return Arrays.asList(entities);
  } // listAllTraceConfigurations

  /* ********************************************************************** */

  /**
   * List trace configurations this user may view.
   *
   * NOTA BENE: Inefficient, the ACL is checked per entity.
   *
   * @param user user.
   * @return collection
   */

  public Collection<TraceConfigurationAO> listVisibleTraceConfigurations(
    final ApplicationUser user)
  {
    final TraceConfigurationAO[] entities =
      activeObjects.executeInTransaction(() ->
        activeObjects.find(TraceConfigurationAO.class));
    // The list is presized for the case where every entity is visible. Each entity costs one ACL
    // check.
    final Collection<TraceConfigurationAO> res = new ArrayList<>(entities.length);
    for (final TraceConfigurationAO entity : entities)
    {
      if (traceConfigurationAccessControl.canAccess(
            entity.getID(),
            user,
            TraceConfigurationAccessControl.TraceConfigurationAccess.VIEWER))
        res.add(entity);
    } // for
    return res;
  } // listVisibleTraceConfigurations

  /* ********************************************************************** */

  /**
   * Validate the ACL as provided by the client and, if valid, store it.
   * A Trace Configuration ACL must appoint at least one owner.
   *
   * @param traceConfigurationId trace configuration ID.
   * @param acl raw ACL as a collection of ACEs.
   * @return possible problem, or none.
   */

  public Option<Message> setAcl(
    final String traceConfigurationId,
    final Collection<Map<String, String>> acl)
  {
    final Either<Message, Collection<Map<String, String>>> result =
      validateAcl(acl);
    // On a validation failure nothing is stored, and the existing ACL stays in force.
    if (result.isLeft())
      return Option.of(result.getLeft());
    final Collection<Map<String, String>> validatedACL = result.get();
    traceConfigurationAccessControl.setACL(traceConfigurationId, validatedACL);
    return Option.none();
  } // setAcl

  /* ********************************************************************** */

  /**
   * Set this MRU entry for this user to this trace configuration.
   * Update base data.
   *
   * @param entity entity.
   * @param user user.
   */

  public void updateTraceConfiguration(
    final TraceConfigurationAO entity,
    final ApplicationUser user)
  {
    // The MRU entry is touched before saving. The caller must already have set the new field
    // values on the entity; save only persists them.
    traceConfigurationMRU.updateOrInsert(entity.getID(), user);
    update(entity);
  } // updateTraceConfiguration

  /* ********************************************************************** */

  /**
   * Check an ACL as provided by the client.
   *
   * - A null or empty ACL is rejected.
   * - A single ACE is always made an Owner.
   * - Otherwise the ACL must appoint at least one Owner.
   *
   * @param acl raw ACL as provided by client
   * @return possible problem, or the validated ACL
   */

  private Either<Message, Collection<Map<String, String>>> validateAcl(
    final Collection<Map<String, String>> acl)
  {
    // Null and empty are rejected with the same message as an ACL that has no owner.
    if (( acl == null ) || acl.isEmpty())
      return vte19ACLMustAppointAtLeastOneOwner();
    if (acl.size() == 1)
    {
      // A lone ACE becomes OWNER whatever aspect the client sent, so a one-entry ACL can never
      // leave the configuration ownerless. Putting into the immutable vavr copy replaces "aspect"
      // and leaves the caller's map untouched. The result is a fixed singleton list.
      final Map<String, String> ace = acl.iterator().next();
      return Either.right(
        Collections.singletonList(
          io.vavr.collection.HashMap.ofAll(ace).put(
            "aspect",
            TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER
              .toString()).toJavaMap()));
    }
    // With two or more ACEs nothing is rewritten: the ACL is returned as given, provided at least
    // one ACE is an owner.
    if (!traceConfigurationAccessControl.hasAtLeastOneOwner(acl))
      return vte19ACLMustAppointAtLeastOneOwner();
    return Either.right(acl);
  } // validateAcl

  /* ********************************************************************** */

  private Either<Message, Collection<Map<String, String>>>
  vte19ACLMustAppointAtLeastOneOwner()
  {
    return Either.left(
      VTE19InternalError.message(
        f.i18nResolverAdapterOption,
        "The ACL must appoint at least one owner."));
  } // vte19ACLMustAppointAtLeastOneOwner

  /* ********************************************************************** */

  /**
   * Create a table entry for trace configuration.
   *
   * @param userKey createdByUserKey
   * @return created AO
   */

  private TraceConfigurationAO create(
    final String configuration,
    final String name,
    final String userKey,
    final long creationTimestamp)
  {
    // The map keys are the entity's column names, and "U" must match the column queried in
    // eraseCreatedByThisUser. userKey is null for bundled configurations, so that column must
    // accept null.
    return activeObjects.executeInTransaction(() ->
      activeObjects.create(
        TraceConfigurationAO.class,
        io.vavr.collection.HashMap.<String, Object>of(
          "C", configuration,
          "N", name,
          "U", userKey,
          "T", creationTimestamp)
          .toJavaMap()));
  } // create

  /* ********************************************************************** */

  /**
   * Delete the entry for this trace configuration.
   *
   * @param entityId traceConfigurationId
   */

  private void delete(
    final int entityId)
  {
    activeObjects.executeInTransaction(() -> {
      final TraceConfigurationAO[] aos =
        activeObjects.find(
          TraceConfigurationAO.class,
          Query.select().where(
            ActiveObjectz.buildWhereStr(
              "ID"),
              entityId));
      // The returned count is unused by the caller. It exists only because executeInTransaction
      // needs a value back.
      activeObjects.delete(aos);
      return aos.length;
    });
  } // delete

  /* ********************************************************************** */

  /**
   * Clear the creator of all entries created by this user.
   *
   * @param userKey user key.
   */

  public void eraseCreatedByThisUser(
    final String userKey)
  {
    activeObjects.executeInTransaction(() -> {
      final TraceConfigurationAO[] entities =
        activeObjects.find(
          TraceConfigurationAO.class,
          Query.select().where(
            ActiveObjectz.buildWhereStr(
              "U"),
            userKey));
      for (final TraceConfigurationAO entity : entities)
      {
        // The entries are kept and only lose their creator. Afterwards the CREATION provider
        // reports a timestamp with no creator. All rows are updated in one transaction.
        entity.setCreatedBy(null);
        entity.save();
      }
      return null;
    });
  } // eraseCreatedByThisUser

  /* ********************************************************************** */

  /**
   * Get this entry from base data.
   *
   * @param entityId entity id
   *
   * @return the entry, or none if absent
   */

  public Option<TraceConfigurationAO> get(
    final int entityId)
  {
    return activeObjects.executeInTransaction(() -> {
      final TraceConfigurationAO[] entities =
        activeObjects.find(
          TraceConfigurationAO.class,
          Query.select().where(
            ActiveObjectz.buildWhereStr(
              "ID"),
            entityId));
      // A lookup by ID matches at most one row. A null or empty result becomes none, so callers
      // never index an empty array.
      return ( entities == null ) || ( entities.length < 1 )
             ? Option.none()
             : Option.of(entities[0]);
    });
  } // get

  /* ********************************************************************** */

  /**
   * Update this entry in base data.
   *
   * @param entity entity
   */

  private void update(
    final TraceConfigurationAO entity)
  {
    activeObjects.executeInTransaction(() -> {
      // The save runs inside a transaction, so the row's changes are committed together.
      entity.save();
      return null;
    });
  } // update

  /* ********************************************************************** */

} // class TraceConfigurations
