/*
 * Stores and checks, per Jira project, the members allowed to see the project-contextual trace,
 * keeping them in AccessControls under the object type "project", the project id and one aspect
 * name. Each member is a string map whose "type" selects one of four ACPrincipal kinds; that
 * principal both resolves a display name and decides whether a user matches. As a Spring bean it
 * registers with the event publisher once its properties are set and unregisters on destroy. While
 * registered, each new project gets a default single-member list built from "system" and
 * "everyone".
 */
package vivid.trace.accesscontrols;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectCreatedEvent;
import com.atlassian.jira.project.Project;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import vivid.cherimoya.annotation.Constant;
import vivid.jiracompatibility.VJCUser;
import vivid.trace.Static;
import vivid.trace.components.Factory;

@Named
public class ProjectContextualTraceVisibilityAccessControl
      implements InitializingBean, DisposableBean {

   @Constant
   public static final String ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = "projectContextualTraceVisibility";
   @Constant
   private static final String AO_OBJECT_PROJECT = "project";

   @Constant
   private static final String INTERCHANGE_NAME_KEY = "name";

   /**
    * Shared by every newly created project; Collections.singletonList makes it unmodifiable, so
    * callers cannot change the default.
    */
   private static final Collection<Map<String, String>> DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = Collections
         .singletonList(AccessControls.makeInterchangeValue("system", "everyone"));

   /**
    * Falls back to the raw id when the type has no principal or the principal gives no name. An
    * absent Guava Optional becomes an empty vavr Option through orNull.
    */
   private static String nameFor(Optional<Factory> factoryOptional, String type, String id) {
      ACPrincipal principal = PRINCIPAL_MAP.get(type);
      if (null != principal) {
         io.vavr.control.Option<String> nameOptional = principal.nameFor(id, io.vavr.control.Option.of(factoryOptional.orNull()));
         if (nameOptional.isDefined()) {
            return nameOptional.get();
         }
      }
      return id;
   }

   private static String toObjectKey(Project project) {
      return Static.writeToCsvString(Arrays.asList(AO_OBJECT_PROJECT, project.getId().toString()));
   }

   /**
    * The list order sets the iteration order of PRINCIPAL_MAP; each principal must return a
    * distinct key, because ImmutableMap.Builder.build rejects duplicate keys.
    */
   private static final ArrayList<ACPrincipal> ALL_AC_PRINCIPALs =
         Lists.newArrayList(
               new SystemACPrincipal(),
               new GroupACPrincipal(),
               new UserACPrincipal(),
               new ProjectRoleACPrincipal());

   /**
    * Built in the static block, which runs after ALL_AC_PRINCIPALs because static initializers run
    * in textual order.
    */
   private static final ImmutableMap<String, ACPrincipal> PRINCIPAL_MAP;
   static {
      ImmutableMap.Builder<String, ACPrincipal> mapBuilder = ImmutableMap.builder();
      for (ACPrincipal principal : ALL_AC_PRINCIPALs) {
         mapBuilder.put(principal.getKey(), principal);
      }
      PRINCIPAL_MAP = mapBuilder.build();
   }

   private final AccessControls accessControls;
   private final EventPublisher eventPublisher;
   private final Factory factory;

   @Inject
   public ProjectContextualTraceVisibilityAccessControl(AccessControls accessControls,
         EventPublisher eventPublisher,
         Factory factory) {
      this.accessControls = accessControls;
      this.eventPublisher = eventPublisher;
      this.factory = factory;
   }

   public void delete(Project project) {
      accessControls.deleteObjectAspect(AO_OBJECT_PROJECT, project.getId().toString(), ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY);
   }

   /**
    * Optional fields that can be added to each visibility member.
    */
   public enum OptionalFields {
      /**
       * Adds a "name" entry resolved from the member's "type" and "id"; for example, a member of
       * an unknown type with id "abc" gets name "abc".
       */
      NAME {
         @Override
         Map.Entry<String, String> embellish(Map<String, String> member,
               Optional<Factory> factoryOptional) {
            return Maps.immutableEntry(INTERCHANGE_NAME_KEY,
                  nameFor(factoryOptional, member.get("type"),
                        member.get("id")));
         }
      };

      abstract Map.Entry<String, String> embellish(Map<String, String> member,
            Optional<Factory> factoryOptional);
   }

   /**
    * Returns the visibility members of the project, with any requested optional fields added.
    */
   public Collection<Map<String, String>> get(Project project, OptionalFields... fields) {
      Collection<Map<String, String>> members = accessControls
            .getValues(AO_OBJECT_PROJECT, project.getId().toString(), Collections.singleton(ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY));
      // With no fields, the collection from AccessControls is returned as is; otherwise each
      // member is copied into an immutable map with the extra entries. A stored member must not
      // already hold a key that a field adds, since ImmutableMap.Builder rejects duplicate keys.
      if (fields.length <= 0) {
         return members;
      } else {
         ImmutableList.Builder<Map<String, String>> builder = ImmutableList.builder();
         for (Map<String, String> member : members) {
            ImmutableMap.Builder<String, String> memberBuilder = ImmutableMap.builder();
            memberBuilder.putAll(member);
            for (OptionalFields field : fields) {
               // The injected factory is always wrapped as present here, so name lookups can use
               // it.
               memberBuilder.put(field.embellish(member, Optional.of(factory)));
            }
            builder.add(memberBuilder.build());
         }
         return builder.build();
      }
   }

   /**
    * Checks whether any of the project's visibility members matches the specified user.
    */
   public boolean isVisibleToUser(Project project, VJCUser user, Factory f) {
      // Uses the caller's factory f for matching, not the injected one.
      ACPrincipal.Context context = new ACPrincipal.Context(project, user, f);
      Collection<Map<String, String>> visibility = get(project);
      for (Map<String, String> entry : visibility) {
         String type = entry.get("type");
         String id = entry.get("id");
         // Members whose type has no principal are skipped rather than failing. An empty
         // visibility list therefore yields false, and the first matching member yields true.
         if (PRINCIPAL_MAP.containsKey(type)) {
            ACPrincipal principal = PRINCIPAL_MAP.get(type);
            if (principal.isEqual(id, context)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Replaces the visibility members for the specified project.
    */
   public void set(Project project,
         Collection<Map<String, String>> membership) {
      // Replaces the whole stored membership, so callers must pass the complete list rather than
      // additions.
      accessControls.setValues(AO_OBJECT_PROJECT, project.getId().toString(), ASPECT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY,
            membership);
   }

   @Override
   public void afterPropertiesSet() throws Exception {
      // Without this registration, onProjectCreated never receives events; destroy undoes it so
      // the publisher drops this bean.
      eventPublisher.register(this);
   }

   @Override
   public void destroy() throws Exception {
      eventPublisher.unregister(this);
   }

   /**
    * Writes the default membership for each new project through set, replacing any members already
    * stored.
    */
   @EventListener
   public void onProjectCreated(ProjectCreatedEvent event) {
      set(event.getProject(), DEFAULT_PROJECT_CONTEXTUAL_TRACE_VISIBILITY);
   }

}
