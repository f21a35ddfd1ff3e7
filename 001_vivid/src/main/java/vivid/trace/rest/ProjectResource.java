/*
 * Serves a REST resource for reading, partially updating and deleting a Jira project's trace
 * configuration. Each of the three handlers first validates the request's XSRF token. It then
 * resolves the path segment to a project by numeric ID or by key and checks a project permission:
 * browse for reads, administer for writes and deletes. Either step can stop the request with an
 * error Response carried in the left side of an Either. After any change, the handler re-reads the
 * configuration through the same PROVIDERS table that GET uses, so replies report stored values
 * for the keys involved. Each provider writes one entry into a shared accumulator map, given a
 * per-request MyContext holding the project and this resource.
 */
package vivid.trace.rest;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.rest.Rest;
import vivid.trace.accesscontrols.TraceVisibilityAccessControl;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.components.Providers;
import vivid.trace.data.ContextualTraceConfigurationQuickList;
import vivid.trace.jira.servlets.ValidateXsrfToken;

import static com.atlassian.jira.permission.ProjectPermissions.ADMINISTER_PROJECTS;
import static com.atlassian.jira.permission.ProjectPermissions.BROWSE_PROJECTS;
import static io.vavr.control.Either.left;
import static io.vavr.control.Either.right;
import static jakarta.ws.rs.core.Response.Status.FORBIDDEN;
import static jakarta.ws.rs.core.Response.Status.NOT_FOUND;
import static jakarta.ws.rs.core.Response.Status.OK;

/**
 * Collaborators arrive by constructor injection, but the servlet request is field-injected by
 * JAX-RS, so it is only usable inside the request handlers and not in the constructor.
 */
@Path(Static.PROJECT_REST_RESOURCE_PATH)
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = Static.PROJECT_REST_RESOURCE_PATH, description = "Trace configurations of projects")
public class ProjectResource
   {private final AddOnConfiguration addOnConfiguration;
    private final ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList;
    private final Factory f;
    /**
     * Injected per request by JAX-RS and read only to validate the XSRF token at the start of each
     * handler.
     */
    @Context private HttpServletRequest httpServletRequest;
    private final ProjectConfigurations projectConfigurations;
    private final TraceVisibilityAccessControl traceVisibilityAccessControl;

    /**
     * The quick-list, configuration and access-control components are kept as fields so the static
     * providers can reach them through MyContext.env.
     */
    @Inject
    public ProjectResource(AddOnConfiguration addOnConfiguration, ContextualTraceConfigurationQuickList contextualTraceConfigurationQuickList,
                           Factory factory, ProjectConfigurations projectConfigurations,
                           TraceVisibilityAccessControl traceVisibilityAccessControl)
       {this.addOnConfiguration = addOnConfiguration;
        this.contextualTraceConfigurationQuickList = contextualTraceConfigurationQuickList;
        this.f = factory;
        this.projectConfigurations = projectConfigurations;
        this.traceVisibilityAccessControl = traceVisibilityAccessControl;}

    /**
     * Per-request bundle handed to each provider; the providers are static, so they hold no
     * resource instance and reach the injected collaborators through env.
     */
    private static class MyContext
       {final AddOnConfiguration addOnConfiguration;
        final Project project;
        final ProjectResource env;

        private MyContext(AddOnConfiguration addOnConfiguration, Project project, ProjectResource env)
           {this.addOnConfiguration = addOnConfiguration;
            this.project = project;
            this.env = env;}}

    /**
     * Tries the raw value first as a numeric project ID, then as a project key if it does not
     * parse as a long or no project has that ID. For example, "10000" is looked up by ID and, if
     * absent, as the key "10000", while "ABC" fails parsing and goes straight to the key lookup. A
     * miss on both yields a 404 response in the left side naming the raw value.
     */
    private static Either<Response, Project> projectByIdOrKey(String rawValue, Factory f)
       {Project project = null;
        try
           {Long projectId = Long.valueOf(rawValue);
            project = f.projectManager.getProjectObj(projectId);}
        catch (NumberFormatException ignore)
           {}
        // Null here covers both cases: the value was not a number, or the ID matched no project.
        if (project == null)
            {project = f.projectManager.getProjectObjByKey(rawValue);}
        return project != null ? right(project)
                               : left(Rest.responseWithMessage(NOT_FOUND,
                                                               VTE20UnknownObject.message(f.i18nResolverAdapterOption,
                                                                                          "vivid.phrase.project-key",
                                                                                          rawValue)));}

    /**
     * Resolves the project, then checks the logged-in user's permission on it. A missing project
     * keeps its 404, while a found project without the permission becomes a 403 left. The
     * permission check runs only when resolution succeeded, so an unknown project is never
     * reported as forbidden.
     */
    private Either<Response, Project> projectPermissionViolationResponse(String projectIdOrKey, ProjectPermissionKey projectPermissionKey)
       {Either<Response, Project> project = projectByIdOrKey(projectIdOrKey, f);
        if (project.isRight() && ! f.permissionManager.hasPermission(projectPermissionKey, project.get(), f.jiraAuthenticationContext.getLoggedInUser()))
            {return left(Rest.responseWithMessage(FORBIDDEN,
                                                  VTE20UnknownObject.message(f.i18nResolverAdapterOption,
                                                                             "vivid.phrase.project-key",
                                                                             projectIdOrKey)));}
        return project;}

    /**
     * Builds a fresh MyContext for this request and lets PROVIDERS fill a map for the requested
     * keys, returned as a 200 JSON entity.
     */
    private Response currentProjectConfiguration(Project project, List<String> keys)
       {MyContext context = new MyContext(addOnConfiguration, project, this);
        Map<String, ?> configuration = PROVIDERS.fulfill(keys, context);
        return Rest.responseWithJSONEntity(OK, configuration);}

    /**
     * Reports both levels of the setting: the add-on's computed value under "addon" and, only when
     * the project stores its own raw value, that value under "project".
     */
    private static final Providers.Provider<MyContext> CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST = new Providers.Provider<MyContext>()
       {@Override public String getKey()
           {return "contextual-trace-configuration-quick-list";}

        @Override public void provideData(MyContext context, Map<String, Object> accumulator)
           {String addonValue = context.env.contextualTraceConfigurationQuickList.getAddonComputedValue();
            Option<String> projectValue = context.env.contextualTraceConfigurationQuickList.getProjectRawValue(context.project);
            HashMap<String, String> res = new HashMap<>();
            res.put("addon", addonValue);
            // The "project" entry is left out entirely, rather than set to null, when the project
            // has no value of its own.
            if (projectValue.isDefined())
                {res.put("project", projectValue.get());}
            // Wrapped unmodifiable so the entry placed in the accumulator cannot be altered by
            // later holders of the map.
            accumulator.put(getKey(), Collections.unmodifiableMap(res));}};

    /**
     * Adds a boolean telling whether the logged-in user holds the Jira global administer
     * permission; unlike the other providers it does not use the project in the context.
     */
    private static final Providers.Provider<MyContext> IS_USER_JIRA_ADMIN = new Providers.Provider<MyContext>()
       {@Override public String getKey()
           {return "isUserJiraAdmin";}

        @SuppressWarnings("deprecation")
        @Override public void provideData(MyContext context, Map<String, Object> accumulator)
           {accumulator.put(getKey(),
                            context.env.f.globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER,
                                                                                context.env.f.jiraAuthenticationContext.getLoggedInUser()));}};

    /**
     * Same addon/project shape as the quick list, for the issue-context display format, taken from
     * the add-on configuration and from the project configurations respectively.
     */
    private static final Providers.Provider<MyContext> ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT = new Providers.Provider<MyContext>()
       {@Override public String getKey()
           {return "issue-context-trace-display-format";}

        @Override public void provideData(MyContext context, Map<String, Object> accumulator)
           {String addonValue = context.env.addOnConfiguration.getIssueContextTraceDisplayFormat();
            Option<String> projectValue = context.env.projectConfigurations.getIssueContextTraceDisplayFormat(context.project);
            HashMap<String, String> res = new HashMap<>();
            res.put("addon", addonValue);
            if (projectValue.isDefined())
                {res.put("project", projectValue.get());}
            accumulator.put(getKey(), Collections.unmodifiableMap(res));}};

    /**
     * Same addon/project shape again, but each side is a collection of principal maps requested
     * with the NAME optional field rather than a string, hence the Object-valued result map.
     */
    private static final Providers.Provider<MyContext> PROJECT_CONTEXTUAL_TRACE_VISIBILITY = new Providers.Provider<MyContext>()
       {@Override public String getKey()
           {return "trace-visibility";}

        @Override public void provideData(MyContext context, Map<String, Object> accumulator)
           {Collection<Map<String, String>> addonValue = context.env.traceVisibilityAccessControl.getForAddOn(TraceVisibilityAccessControl.OptionalFields.NAME);
            Option<Collection<Map<String, String>>> projectValue =
                context.env.traceVisibilityAccessControl.getForProject(context.project, TraceVisibilityAccessControl.OptionalFields.NAME);
            HashMap<String, Object> res = new HashMap<>();
            res.put("addon", addonValue);
            if (projectValue.isDefined())
                {res.put("project", projectValue.get());}
            accumulator.put(getKey(), Collections.unmodifiableMap(res));}};

    /**
     * Static registry created once and shared by every request; each provider takes all its inputs
     * from the MyContext argument, so one set serves all instances.
     */
    private static final Providers<MyContext> PROVIDERS
       = new Providers<>(Arrays.asList(CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST,
                                       IS_USER_JIRA_ADMIN,
                                       ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT,
                                       PROJECT_CONTEXTUAL_TRACE_VISIBILITY));

    /**
     * toString yields the lower-case name, so WEBPANEL prints as "webpanel".
     */
    enum IssueContextTraceDisplayFormat
       {ISSUETABPANEL,
        WEBPANEL;

        @Override public String toString()
           {return name().toLowerCase(Locale.ROOT);}}

    /**
     * toString lower-cases the name and turns underscores into hyphens, so PROJECT_ROLE prints as
     * "project-role".
     */
    enum ACPrincipalEnum
       {GROUP,
        PROJECT_ROLE,
        SYSTEM,
        USER;

        @Override public String toString()
           {return name().toLowerCase(Locale.ROOT).replace('_', '-');}}

    /**
     * Plain holder of a principal type and ID, referenced in this code by the ProjectConfiguration
     * schema's trace-visibility list.
     */
    static class Principal
       {ACPrincipalEnum type;
        String id;

        public ACPrincipalEnum getType()
           {return type;}

        public String getId()
           {return id;}}

    /**
     * Describes the PUT request body for the OpenAPI definition; setProjectConfiguration reads the
     * body as a generic map instead of binding to this class.
     */
    @Schema(description = "The trace configuration of a project")
    public static class ProjectConfiguration
       {@Schema(name = "contextual-trace-configuration-quick-list")
        String contextualTraceConfigurationQuickList;

        @Schema(name = "issue-context-trace-display-format")
        IssueContextTraceDisplayFormat issueContextTraceDisplayFormat;

        @Schema(name = "trace-visibility")
        List<Principal> traceVisibility;

        public String getContextualTraceConfigurationQuickList()
           {return contextualTraceConfigurationQuickList;}

        public IssueContextTraceDisplayFormat getIssueContextTraceDisplayFormat()
           {return issueContextTraceDisplayFormat;}

        public List<Principal> getTraceVisibility()
           {return traceVisibility;}}

    /**
     * The XSRF check runs before any project lookup, so a bad token is rejected without revealing
     * whether the project exists. Browse permission is required. Keys come from repeated "key"
     * query parameters, as in ?key=trace-visibility&key=isUserJiraAdmin.
     */
    @Path("{project}")
    @GET
    @Operation(summary = "Get specific values from a trace configuration for a specific project",
               operationId = "getProjectConfiguration")
    @ApiResponses(value =
                  {@ApiResponse(responseCode = "200", description = "Trace configuration for the specified project",
                                content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                                   schema = @Schema(type = "string")
                                                  )
                               ),
                   @ApiResponse(responseCode = "403",
                                description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"),
                   @ApiResponse(responseCode = "404", description = "Requested resource was not found")
                  }
                 )
    @SecurityRequirement(name = "jira-browse-project")
    public Response getProjectConfiguration(@Parameter(description = "Jira project ID or key",
                                                       required = true) @PathParam("project") String projectIdOrKey,
                                            @Parameter(description = "Obtains values corresponding to these keys from a project's configuration")
                                            @QueryParam("key") List<String> keys)
       {Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined())
            {return invalidXsrfTokenResponse.get();}
        // A left here is either the 404 from lookup or the 403 from the permission check, and it
        // is returned unchanged.
        Either<Response, Project> project = projectPermissionViolationResponse(projectIdOrKey, BROWSE_PROJECTS);
        return project.isRight() ? currentProjectConfiguration(project.get(), keys) : project.getLeft();}

    /**
     * Applies a partial update: only keys present in the JSON body are written, each routed to its
     * own setter, and absent keys keep their stored values. A null body is treated as "{}", which
     * writes nothing and re-reads an empty key list. Parse failures surface through the declared
     * IOException.
     */
    @Path("{project}")
    @PUT
    @Operation(summary = "Set the entire trace configuration for a specific project",
               operationId = "setProjectConfiguration")
    @ApiResponses(value =
                  {@ApiResponse(responseCode = "200",
                                description = "The updated trace configuration for the specified keys in the project",
                                content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                                   schema = @Schema(type = "string")
                                                  )
                               ),
                   @ApiResponse(responseCode = "403",
                                description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"),
                   @ApiResponse(responseCode = "404", description = "Requested resource was not found")
                  }
                 )
    @SecurityRequirement(name = "jira-administer-project")
    public Response setProjectConfiguration(@Parameter(description = "Jira project ID or key", required = true)
                                            @PathParam("project") String projectIdOrKey,
                                            @RequestBody(description = "Changed portions of the project trace configuration",
                                                         required = true,
                                                         content = @Content(schema = @Schema(implementation = ProjectConfiguration.class))
                                                        )
                                            String deltaStr)
                                           throws IOException
       {Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined())
            {return invalidXsrfTokenResponse.get();}
        Either<Response, Project> project = projectPermissionViolationResponse(projectIdOrKey, ADMINISTER_PROJECTS);
        if (project.isLeft())
            {return project.getLeft();}
        // Values keep the generic types the parser produced, which is why each setter below
        // receives a cast String or raw Collection.
        Map<String, Object> delta = Jackson.readValue(deltaStr != null ? deltaStr : "{}", new Jackson.TypeReference<Map<String, Object>>()
           {});
        // Uses containsKey rather than a null test, so a key sent with a JSON null still reaches
        // its setter, with null as the value.
        if (delta.containsKey("artifactTypes"))
            {projectConfigurations.setEnabledArtifactTypes(project.get(),
                                                           (Collection) delta.get("artifactTypes"));}
        if (delta.containsKey("contextual-trace-configuration-quick-list"))
            {projectConfigurations.setContextualTraceConfigurationQuickList(project.get(), (String) delta.get("contextual-trace-configuration-quick-list"));}
        if (delta.containsKey("issue-context-trace-display-format"))
            {projectConfigurations.setIssueContextTraceDisplayFormat(project.get(),
                                                                     (String) delta.get("issue-context-trace-display-format"));}
        if (delta.containsKey("issueLinkTypes"))
            {projectConfigurations.setEnabledIssueLinkTypes(project.get(),
                                                            (Collection) delta.get("issueLinkTypes"));}
        if (delta.containsKey("itemCardLayout"))
            {projectConfigurations.setItemCardLayout(project.get(), (String) delta.get("itemCardLayout"));}
        // Trace visibility is stored through the access-control component rather than through
        // ProjectConfigurations.
        if (delta.containsKey("trace-visibility"))
            {traceVisibilityAccessControl.setForProject(project.get(),
                                                        (Collection) delta.get("trace-visibility"));}
        // The body's key set is copied into a list and used as the requested keys, so the reply
        // covers the same keys the caller sent.
        return currentProjectConfiguration(project.get(), new ArrayList<>(delta.keySet()));}

    /**
     * Accepts any content type because the request carries no body. Administer permission is
     * required. The handler removes the project's stored values for the "key" query parameters,
     * then re-reads those same keys so the caller sees what remains.
     */
    @Path("{project}")
    @DELETE
    @Consumes(MediaType.WILDCARD)
    @Operation(summary = "Deletes specified settings keys in a project",
               operationId = "deleteProjectConfiguration")
    @ApiResponses(value =
                  {@ApiResponse(responseCode = "200",
                                description = "The updated trace configuration for the specified keys in the project",
                                content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                                   schema = @Schema(type = "string")
                                                  )
                               ),
                   @ApiResponse(responseCode = "403",
                                description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)"),
                   @ApiResponse(responseCode = "404", description = "Requested resource was not found")
                  }
                 )
    @SecurityRequirement(name = "jira-administer-project")
    public Response deleteProjectConfiguration(@Parameter(description = "Jira project ID or key", required = true)
                                               @PathParam("project") String projectIdOrKey,
                                               @Parameter(description = "Project configuration keys to delete")
                                               @QueryParam("key") List<String> keys)
       {Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined())
            {return invalidXsrfTokenResponse.get();}
        Either<Response, Project> project = projectPermissionViolationResponse(projectIdOrKey, ADMINISTER_PROJECTS);
        if (project.isLeft())
            {return project.getLeft();}
        projectConfigurations.delete(project.get(), keys);
        return currentProjectConfiguration(project.get(), keys);}}
