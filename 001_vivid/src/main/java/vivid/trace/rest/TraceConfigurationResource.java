/*
 * Serves the REST endpoints under the trace path that list, create, read, partially update and
 * delete trace configurations, and that read or clear the caller's most-recently-used list of
 * them. Every endpoint first checks the XSRF token header and returns that check's response
 * unchanged if it fails. It then reads the logged-in user from the factory's authentication
 * context. Single-item reads and updates resolve the path ID through
 * produceTraceConfigurationAOOrVTE20, which yields either a ready error response or the entity.
 * Write access is checked per field against the caller's effective access, which Jira
 * administrators bypass. Reading or updating one configuration also records it in the caller's MRU
 * list.
 */
package vivid.trace.rest;

import com.atlassian.jira.user.ApplicationUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vivid.lib.Primitives;
import vivid.lib.ResponseAdapter;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.lib.messages.VTE33AccessDenied;
import vivid.lib.rest.Rest;
import vivid.lib.rest.RestResponseAdapter;
import vivid.trace.accesscontrols.TraceConfigurationAccessControl;
import vivid.trace.ao.MRUAO;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.Factory;
import vivid.trace.components.Favorites;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jira.servlets.ValidateXsrfToken;

/**
 * Request and response bodies default to JSON for every method; getTraceConfiguration widens this
 * to also declare text/html, and deleteTraceConfiguration widens its accepted input to any content
 * type.
 */
@Path("trace")
@Consumes("application/json")
@Produces("application/json")
@Tag(name = "trace", description = "Trace configurations")
public class TraceConfigurationResource {

    /**
     * A literal segment: JAX-RS prefers templates with more literal characters, so GET or DELETE
     * on trace/mru reaches the MRU methods instead of being treated as a configuration ID by the
     * {id} methods.
     */
    private static final String MRU_PATH_SEGMENT = "mru";
    /**
     * Label handed to Primitives.asIntegerOrMessage, so that a failed parse of the path ID names
     * the field in the error message.
     */
    private static final String TRACE_ID_ERROR_MESSAGE_NAME = "trace ID";

    /**
     * Supplies the authentication context, the global permission manager and the i18n resolver
     * option that every endpoint reads.
     */
    private final Factory factory;
    private final Favorites favorites;
    /**
     * Filled in per request by JAX-RS rather than through the constructor; it is read only by the
     * XSRF token check.
     */
    @Context
    private HttpServletRequest httpServletRequest;
    private final TraceConfigurationAccessControl traceConfigurationAccessControl;
    private final TraceConfigurations traceConfigurations;
    private final TraceConfigurationMRU traceConfigurationMRU;

    /**
     * A requested key with this value makes responseKeys return an empty set, which is then passed
     * on exactly as if no keys had been requested.
     */
    public static final String ALL_KEY = "all";

    @Inject
    public TraceConfigurationResource(
                    Factory factory,
                    Favorites favorites,
                    TraceConfigurationAccessControl traceConfigurationAccessControl,
                    TraceConfigurations traceConfigurations,
                    TraceConfigurationMRU traceConfigurationMRU
    ) {
        this.factory = factory;
        this.favorites = favorites;
        this.traceConfigurationAccessControl = traceConfigurationAccessControl;
        this.traceConfigurations = traceConfigurations;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }

    /**
     * Chooses the source list by the caller's permission: Jira administrators see every
     * configuration, while others get the list built for that user. The two filters then combine
     * with AND. For example, favorite=true&id=3&id=7 keeps only entries 3 and 7, and only if each
     * is favorited by the caller. An empty id list applies no ID filter. The result is a map from
     * integer ID to the configuration's key map, wrapped under "trace-configurations".
     */
    @GET
    @Operation(
                    summary = "List of all saved traces accessible to the currently authenticated user.",
                    description = "'AND' semantic is applied to parameters to filter the result set.",
                    operationId = "getTraceConfigurations"
    )
    @ApiResponse(
                    responseCode = "200",
                    description = "Request succeeded: Replying with data"
    )
    public Response getTraceConfigurations(
                    @Parameter(
                                    description = "Return only those trace configurations that are favorited by the caller"
                    ) @DefaultValue("false") @QueryParam("favorite") boolean favoriteOnly,
                    @Parameter(
                                    description = "Return only those trace configurations with these IDs"
                    ) @QueryParam("id") List<String> ids,
                    @Parameter(
                                    description = "Obtains values corresponding to these keys from the trace configuration, or all keys when unspecified"
                    ) @QueryParam("key") List<String> keys
    ) {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // Runs before the user is read or any data is touched, so a rejected token has no side
        // effects.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Obtain User object
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();

        // Effectively lists only those trace configurations that are visible to the User
        Collection<TraceConfigurationAO> entities = Jira.hasJiraAdministratorsPermission(this.factory.globalPermissionManager, user)
                        ? this.traceConfigurations.listAllTraceConfigurations()
                        : this.traceConfigurations.listVisibleTraceConfigurations(user);

        // Iterate over entity list
        Map<Integer, Map<String, Object>> res = new HashMap<>(entities.size());
        // The HashMap was sized to the unfiltered entity count. It is keyed by entity ID, so an ID
        // listed twice in the query still yields one entry.
        for (TraceConfigurationAO entity : entities) {

            // Skip those not favorited if applicable
            if (favoriteOnly && !this.favorites.isTraceConfigurationFavorited(entity.getID(), user)) {
                continue;
            }

            // Skip those where ID is not contained in specified IDs if applicable
            String idAsString = String.valueOf(entity.getID());
            // The comparison is by exact string against String.valueOf of the ID. An entity with
            // ID 7 matches id=7 but not id=07 or id=+7.
            if (!ids.isEmpty() && !ids.contains(idAsString)) {
                continue;
            }

            // Each entry gets the same requested key list, so the caller picks fields once for the
            // whole result.
            res.put(entity.getID(), this.traceConfigurations.getAsMap(user, entity, keys));

        }

        // Return success response
        return Rest.responseWithJSONEntity(Response.Status.OK, Collections.singletonMap("trace-configurations", res));

    }

    /**
     * Reads the body as a flat map of strings and uses only its "configuration" and "name"
     * entries; other entries are ignored. The reply is the new entity's full key map, which
     * carries the new ID.
     */
    @POST
    @Operation(
                    summary = "Save a new trace configuration",
                    description = "The supplied trace configuration is always saved with a new ID. Names may overlap.",
                    operationId = "createTraceConfiguration"
    )
    @ApiResponse(
                    responseCode = "200",
                    description = "Returns the ID of the new trace configuration"
    )
    public Response createTraceConfiguration(
                    @RequestBody(
                                    description = "New trace configuration",
                                    required = true,
                                    content = @Content(
                                                    schema = @Schema(
                                                                    type = "string",
                                                                    format = "Trace configuration"
                                                    )
                                    )
                    ) String json
    ) throws IOException {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // Token check comes before the body is parsed, so a bad token returns early even when the
        // JSON is malformed.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Obtain User object
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();

        // Create trace configuration object
        Map<String, String> configuration = Jackson.readValue(json, new Jackson.TypeReference<Map<String, String>>() {});
        // Map.get yields null for an absent "configuration" or "name" entry, and that null is
        // passed straight to createTraceConfiguration.
        TraceConfigurationAO entity = this.traceConfigurations.createTraceConfiguration(configuration.get("configuration"), configuration.get("name"), user);

        // Convert trace configuration object to map
        Map<String, Object> res = this.traceConfigurations.getAsMap(user, entity, Collections.emptyList());

        // Return success response
        return Rest.responseWithJSONEntity(Response.Status.OK, res);

    }

    /**
     * This GET has a side effect: a successful lookup updates the caller's MRU record for this ID.
     * An ID that fails to parse or to resolve returns the Left response, and then the MRU record
     * is not touched.
     */
    @Path("{id}")
    @GET
    @Operation(
                    summary = "Retrieve a trace configuration by ID",
                    description = "Retrieve a trace configuration by its ID. Configurable as either JSON or standalone HTML.",
                    operationId = "getTraceConfiguration"
    )
    @ApiResponses(value = {
                    @ApiResponse(
                                    responseCode = "200",
                                    description = "Trace configuration, in either JSON or as standalone HTML"
                    ),
                    @ApiResponse(
                                    responseCode = "400",
                                    description = "Request could not be interpreted, contained invalid or unusable data, or product license is invalid, or some other condition"
                    ),
                    @ApiResponse(
                                    responseCode = "404",
                                    description = "Requested resource was not found"
                    )
    })
    @Produces({"application/json", "text/html"})
    public Response getTraceConfiguration(
                    @Parameter(
                                    description = "ID of the trace configuration",
                                    required = true,
                                    schema = @Schema(
                                                    type = "string",
                                                    format = "integer"
                                    )
                    ) @PathParam("id") String traceConfigurationId,
                    @Parameter(
                                    description = "Obtains values corresponding to these keys from the trace configuration, or all keys when unspecified"
                    ) @QueryParam("key") List<String> keys
    ) {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Obtain TraceConfigurationAO (or failure response)
        Either<Response, TraceConfigurationAO> traceConfigurationAOOrVTE20Response =
                        produceTraceConfigurationAOOrVTE20(
                                        RestResponseAdapter.INSTANCE,
                                        traceConfigurationId,
                                        this.traceConfigurations,
                                        this.factory
                        );
        // The Left side already holds a complete response, either the integer parse error or the
        // 404, so it is returned as is.
        if (traceConfigurationAOOrVTE20Response.isLeft()) {
            return traceConfigurationAOOrVTE20Response.getLeft();
        }
        // Safe to take the Right value here because the Left case returned just above.
        TraceConfigurationAO traceConfigurationAO = traceConfigurationAOOrVTE20Response.get();

        // Obtain the User object associated with the current authentication-context
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();

        // Update the Most Recently Used (MRU) entity for this trace configuration and authentication-context
        this.traceConfigurationMRU.updateOrInsert(traceConfigurationAO.getID(), user);

        // Return JSON representation
        return traceConfigurationAsJSONResponse(traceConfigurationAO, keys);

    }

    /**
     * Shared by the single-item GET and the PUT. It fetches the logged-in user again instead of
     * taking it as a parameter, and returns 200 with the configuration's key map limited to the
     * given keys.
     */
    private Response traceConfigurationAsJSONResponse(TraceConfigurationAO traceConfigurationAO, Collection<String> keys) {

        // Convert trace configuration object to map
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();
        Map<String, Object> traceConfigurationData = this.traceConfigurations.getAsMap(user, traceConfigurationAO, keys);

        // Produce and return response
        return Rest.responseWithJSONEntity(Response.Status.OK, traceConfigurationData);

    }

    /**
     * Builds the key set for the PUT response from the request's body keys plus the query keys.
     * For example, body keys {name, favorite} with no query keys gives {name, favorite}. Adding
     * key=acl gives {name, favorite, acl}. Any query key equal to ALL_KEY gives an empty set,
     * whatever the body held. Body keys are taken whole from the delta, so unrecognised body keys
     * are included too.
     */
    private static Set<String> responseKeys(
                    Collection<String> specifiedKeys,
                    Collection<String> requestedKeys
    ) {

        // If ALL specified, return an empty set
        if (requestedKeys.contains(ALL_KEY)) {
            return Collections.emptySet();
        }

        // Else, include all specified keys and all requested keys
        Set<String> keys = new HashSet<>(specifiedKeys);
        if (!requestedKeys.isEmpty()) {
            keys.addAll(requestedKeys);
        }
        return keys;

    }

    /**
     * Schema type for one access-control entry: a principal type, its id and the access aspect
     * granted. It is reached from the API schema through TraceConfiguration.acl. The fields are
     * package-private and have getters only.
     */
    public static class ACE {

        ProjectResource.ACPrincipalEnum type;
        String id;
        TraceConfigurationAccessControl.TraceConfigurationAccess aspect;

        public ProjectResource.ACPrincipalEnum getType() { return this.type; }

        public String getId () { return this.id; }

        public TraceConfigurationAccessControl.TraceConfigurationAccess getAspect () { return this.aspect; }

    }

    /**
     * Describes the JSON representation of a trace configuration for the API schema.
     */
    @Schema(description = "Trace configuration")
    public static class TraceConfiguration {

        /**
         * These names match the "acl", "favorite" and "name" keys that setTraceConfiguration reads
         * from the request body.
         */
        List<ACE> acl;
        boolean favorite;
        String name;

        public List<ACE> getAcl() { return this.acl; }

        public boolean getFavorite() { return this.favorite; }

        public String getName() { return this.name; }

    }

    /**
     * Applies a partial update in which only the keys present in the body are acted on. The steps
     * run in a fixed order: configuration, which needs EDITOR; name, which needs OWNER; one
     * persist if either was present; acl, which needs OWNER; then favorite, which needs no level.
     * A denial returns 403 at once, so steps already completed stay in effect. The caller's MRU
     * record is updated, and the reply holds the keys from the body plus the query keys, shaped by
     * responseKeys.
     */
    @Path("{id}")
    @PUT
    @Operation(
                    summary = "Update an existing trace configuration",
                    operationId = "setTraceConfiguration"
    )
    @ApiResponses(value = {
                    @ApiResponse(
                                    responseCode = "200",
                                    content = @Content(
                                                    mediaType = "application/json",
                                                    schema = @Schema(type = "string")
                                    ),
                                    description = "The updated trace configuration for the specified keys"
                    ),
                    @ApiResponse(
                                    responseCode = "404",
                                    description = "Requested resource was not found"
                    )
    })
    public Response setTraceConfiguration(
                    @Parameter(
                                    description = "Trace configuration ID",
                                    required = true,
                                    schema = @Schema(
                                                    type = "string",
                                                    format = "integer"
                                    )
                    ) @PathParam("id") String entityId,
                    @RequestBody(
                                    description = "Trace configuration JSON",
                                    required = true,
                                    content = @Content(
                                                    schema = @Schema(
                                                                    implementation = TraceConfiguration.class
                                                    )
                                    )
                    ) String json,
                    @Parameter(
                                    description = "Response includes values of those keys used in the request plus these keys"
                    ) @QueryParam("key") List<String> keys
    ) throws IOException {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // The token check runs before the ID lookup and before the body is parsed.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // If trace configuration not found, return failure response
        Either<Response, TraceConfigurationAO> traceConfigurationAOOrResponse =
                        produceTraceConfigurationAOOrVTE20(
                                        RestResponseAdapter.INSTANCE,
                                        entityId,
                                        this.traceConfigurations,
                                        this.factory
                        );
        // An unparsable or unknown ID is rejected here, before the body is read, so a bad ID is
        // reported even when the JSON is malformed.
        if (traceConfigurationAOOrResponse.isLeft()) {
            return traceConfigurationAOOrResponse.getLeft();
        }
        TraceConfigurationAO entity = traceConfigurationAOOrResponse.get();

        // If JSON is null, treat as empty map
        Map<String, Object> delta = Jackson.readValue(json != null ? json : "{}", new Jackson.TypeReference<Map<String, Object>>() {});
        // May be null for an anonymous caller; the administrator check below guards against that.
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();
        // Computed once and reused by every field check below, so all checks in one request see
        // the same access level.
        Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess = this.traceConfigurationAccessControl.effectiveAccess(entity.getID(), user);
        // The null check short-circuits, so an anonymous caller is never passed to the permission
        // lookup and never gets the override.
        boolean administratorOverride = user != null && Jira.hasJiraAdministratorsPermission(this.factory.globalPermissionManager, user);

        // If configuration present within delta, verify access and update trace configuration object
        if (delta.containsKey("configuration")) {

            // If condition met, verify that User has edit access; return failure response if not
            if (!administratorOverride) {
                // Changing the configuration body needs at least EDITOR. A caller with no
                // effective access at all is always refused.
                Option<Response> accessDeniedResponse = renderVTE33ResponseIfInsufficientAccess(effectiveAccess, TraceConfigurationAccessControl.TraceConfigurationAccess.EDITOR, entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }

            // Update trace configuration object
            entity.setConfiguration((String) delta.get("configuration"));
        }

        // If name present within delta, verify access and update trace configuration object
        if (delta.containsKey("name")) {

            // If condition met, verify that User is owner; return failure response if not
            if (!administratorOverride) {
                // Renaming needs OWNER, a stricter level than editing the configuration body.
                Option<Response> accessDeniedResponse = renderVTE33ResponseIfInsufficientAccess(effectiveAccess, TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER, entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }

            // Update trace configuration object
            entity.setName((String) delta.get("name"));
        }

        // Update trace configuration
        if (delta.containsKey("configuration") || delta.containsKey("name")) {
            // Persists once for configuration and name together. A body holding only acl or
            // favorite skips this call, and those paths write through their own components.
            this.traceConfigurations.updateTraceConfiguration(entity, this.factory.jiraAuthenticationContext.getLoggedInUser());
        }

        // If ACL present within operation, verify access and update ACL
        if (delta.containsKey("acl")) {

            // If condition met, verify that User is owner; return failure response if not
            if (!administratorOverride) {
                // Replacing the ACL needs OWNER, the same level as renaming.
                Option<Response> accessDeniedResponse = renderVTE33ResponseIfInsufficientAccess(effectiveAccess, TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER, entityId);
                if (accessDeniedResponse.isDefined()) {
                    return accessDeniedResponse.get();
                }
            }

            // Update ACL, and return any failure responses
            Collection<Map<String, String>> acl = (Collection<Map<String, String>>) delta.get("acl");
            // The raw path string is passed, not the parsed integer. The cast on the line above is
            // unchecked, so the shape of each entry is not verified here. Any Message returned is
            // sent back as 400, and the favorite and MRU steps are then skipped.
            Option<Message> result = this.traceConfigurations.setAcl(entityId, acl);
            // An empty Option means the ACL was accepted and processing continues.
            if (result.isDefined()) {
                return Rest.responseWithMessage(Response.Status.BAD_REQUEST, result.get());
            }

        }

        // Update favorites, if applicable
        if (delta.containsKey("favorite")) {

            // Get boolean value representation for favorites
            Object rawValue = delta.get("favorite");
            // Any value that is not a Boolean goes through Boolean.valueOf on its string form.
            // "true" in any letter case gives true; everything else, such as "yes", 1 or null, gives
            // false. Changing favorites needs no access level beyond the lookup succeeding.
            boolean favorite = (rawValue instanceof Boolean)
                    ? (Boolean) rawValue
                    : Boolean.valueOf(String.valueOf(rawValue));

            // If favorited, favorite trace configuration; otherwise, unfavorite trace configuration
            if (favorite) {
                // Favorites are per user, so this changes only the caller's own favorite and not
                // the shared configuration.
                this.favorites.favoriteTraceConfiguration(entity.getID(), user);
            }
            else {
                // Runs for any value that does not parse to true, including an explicit null.
                this.favorites.unfavoriteTraceConfiguration(entity.getID(), user);
            }

        }

        // Update the Most Recently Used (MRU) entity for this trace configuration and authentication-context
        this.traceConfigurationMRU.updateOrInsert(entity.getID(), user);

        // Return success response
        return traceConfigurationAsJSONResponse(entity, responseKeys(delta.keySet(), keys));

    }

    /**
     * Parses the ID but never looks the configuration up first. A non-administrator is refused
     * with 403 unless their effective access for that ID satisfies OWNER. On success the reply is
     * 204 with no body, which matches the documented promise not to report whether anything was
     * deleted.
     */
    @Path("{id}")
    @DELETE
    @Consumes("*/*")
    @Operation(
                    summary = "Delete a trace configuration",
                    description = "If the supplied ID does refer to a trace configuration, that configuration will be deleted. This API call does not indicate whether or not a configuration was deleted."
                                    + "The end result is that the supplied ID is no longer associated with a trace configuration. ",
                    operationId = "deleteTraceConfiguration"
    )
    public Response deleteTraceConfiguration(
                    @Parameter(
                                    description = "Trace configuration ID",
                                    required = true,
                                    schema = @Schema(
                                                    type = "string",
                                                    format = "integer"
                                    )
                    ) @PathParam("id") String entityId
    ) {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // Checked before the ID is parsed, as in the other endpoints.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // If trace ID not integer, return error response
        Either<Response, Integer> id = Primitives.asTOrResponse(
                        RestResponseAdapter.INSTANCE,
                        Primitives.asIntegerOrMessage(TRACE_ID_ERROR_MESSAGE_NAME, entityId, this.factory.i18nResolverAdapterOption)
        );
        // Any parse failure comes back as a complete response from Primitives.asTOrResponse.
        if (id.isLeft()) {
            return id.getLeft();
        }

        // Obtain User and access level
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();
        // The same null-guarded override as in setTraceConfiguration, so anonymous callers always
        // go through the access check.
        boolean administratorOverride = user != null && Jira.hasJiraAdministratorsPermission(this.factory.globalPermissionManager, user);
        // Access is resolved from the parsed integer ID, while the 403 message below reuses the
        // raw path string.
        Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess = this.traceConfigurationAccessControl.effectiveAccess(id.get(), user);

        // If condition met, verify that User is owner; return failure response if not
        if (!administratorOverride) {
            // Deleting needs OWNER; an absent effective access fails this check.
            Option<Response> accessDeniedResponse = renderVTE33ResponseIfInsufficientAccess(effectiveAccess, TraceConfigurationAccessControl.TraceConfigurationAccess.OWNER, entityId);
            if (accessDeniedResponse.isDefined()) {
                return accessDeniedResponse.get();
            }
        }

        // Delete trace configuration, and return success response
        this.traceConfigurations.deleteTraceConfiguration(id.get());
        // A 204 is returned once the delete call completes.
        return Rest.responseWithNoContent();

    }

    /**
     * Public, static and generic over the response type R, so callers with other ResponseAdapter
     * implementations can reuse the lookup. It gives a Left in two cases: the ID string does not
     * parse as an integer, or the lookup for the logged-in user is empty, which gives 404 with a
     * VTE20 message. Otherwise it gives a Right holding the entity.
     */
    public static <R> Either<R, TraceConfigurationAO> produceTraceConfigurationAOOrVTE20(
                    ResponseAdapter<R> responseAdapter,
                    String entityId,
                    TraceConfigurations traceConfigurations,
                    Factory factory
    ) {

        // Obtain entity ID as Integer, if possible; return error response if not
        Either<R, Integer> idOrResponse = Primitives.asTOrResponse(
                        responseAdapter,
                        Primitives.asIntegerOrMessage(TRACE_ID_ERROR_MESSAGE_NAME, entityId, factory.i18nResolverAdapterOption)
        );
        // The Left is rebuilt because the Right type changes from Integer to the entity.
        if (idOrResponse.isLeft()) {
            return Either.left(idOrResponse.getLeft());
        }
        // Unboxes once, so the lookup and the 404 message use the same primitive value.
        int id = idOrResponse.get();

        // Obtain trace configuration object by entity ID and User
        Option<TraceConfigurationAO> entityOption = traceConfigurations.getTraceConfiguration(id, factory.jiraAuthenticationContext.getLoggedInUser());

        // If missing, return failure response
        if (entityOption.isEmpty()) {
            // The message quotes Integer.toString(id), the parsed value, rather than the raw path
            // string.
            return Either.left(
                            responseAdapter.responseWithMessage(
                                            Response.Status.NOT_FOUND,
                                            VTE20UnknownObject.message(
                                                            factory.i18nResolverAdapterOption,
                                                            "vivid.trace.phrase.trace-id",
                                                            Integer.toString(id)
                                            )
                            )
            );
        }

        // Return success result
        return Either.right(entityOption.get());

    }

    /**
     * Returns none when access is sufficient and otherwise a ready 403 carrying a VTE33 message
     * for the ID. Access counts as sufficient only when an effective access exists and the
     * required level's satisfies accepts it. For example, if the caller has no grant,
     * effectiveAccess is none and the 403 comes back whatever level was required.
     */
    private Option<Response> renderVTE33ResponseIfInsufficientAccess(
                    Option<TraceConfigurationAccessControl.TraceConfigurationAccess> effectiveAccess,
                    TraceConfigurationAccessControl.TraceConfigurationAccess requiredAccess,
                    String traceConfigurationId
    ) {

        boolean sufficientAccess = effectiveAccess.isDefined() && requiredAccess.satisfies(effectiveAccess);
        return sufficientAccess
                        ? Option.none()
                        : Option.of(
                        Rest.responseWithMessage(
                                        Response.Status.FORBIDDEN,
                                        VTE33AccessDenied.message(
                                                        this.factory.i18nResolverAdapterOption,
                                                        "vivid.trace.phrase.trace",
                                                        traceConfigurationId
                                        )
                        )
        );
    }

    /**
     * Returns a list of {"id", "name"} maps in the order getMRUs yields them. The id is the stored
     * string, not a re-formatted integer. MRU entries whose configuration lookup for this user
     * comes back empty are left out, so the list can be shorter than the stored MRU set.
     */
    @Path(MRU_PATH_SEGMENT)
    @GET
    @Operation(
                    summary = "Gets Most Recently Used (MRU) trace configuration info for the current user (authentication context).",
                    description = "Response data is structured as a list of maps, each indicating the name and ID of a trace configuration. The list is ordered, most-recent first.",
                    operationId = "getTraceConfigurationMRUS"
    )
    @ApiResponse(
                    responseCode = "200",
                    description = "MRU trace configuration info"
    )
    public Response getTraceConfigurationMRUS() {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // The token check runs before any MRU data is read.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Obtain the User object associated with the current authentication-context
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();

        // Iterate over the Most Recently Used (MRU) entities for this authentication-context
        List<MRUAO> entities = this.traceConfigurationMRU.getMRUs(user);
        // An ArrayList keeps the order of the MRU records.
        List<Map<String, String>> mrus = new ArrayList<>();
        // Each stored object ID goes through Integer.parseInt, so a non-numeric stored value
        // raises NumberFormatException rather than being skipped.
        for (MRUAO mru : entities) {

            // Obtain the trace configuration associated with this MRU entity; if missing, skip to next MRU entity
            Option<TraceConfigurationAO> traceConfiguration = this.traceConfigurations.getTraceConfiguration(Integer.parseInt(mru.getObjectId()), user);
            // Skipping here drops the entry from the reply only; the stored MRU record itself is
            // left in place.
            if (traceConfiguration.isEmpty()) {
                continue;
            }

            // Add current MRU entity to list of MRUs for current user
            mrus.add(
                            io.vavr.collection.HashMap.of(
                                            "id", mru.getObjectId(),
                                            "name", traceConfiguration.get().getName()
                            ).toJavaMap()
            );

        }

        // Return success response
        return Rest.responseWithJSONEntity(Response.Status.OK, mrus);

    }

    /**
     * Removes every MRU record for the caller, keyed by user.getKey(). Because the key is read
     * from the user directly, this needs a logged-in user. Repeating the call still returns 204.
     */
    @Path(MRU_PATH_SEGMENT)
    @DELETE
    @Operation(
                    summary = "Delete Most Recently Used (MRU) trace configuration info for the current user (authentication context).",
                    operationId = "clearTraceConfigurationMRUS"
    )
    @ApiResponse(
                    responseCode = "204",
                    description = "Trace configuration MRU info has been idempotently deleted."
    )
    public Response clearTraceConfigurationMRUS() {

        // Validate XSRF Token header value
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(this.httpServletRequest, this.factory);
        // The token check runs before anything is deleted, so a rejected token leaves the MRU
        // records untouched.
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // Obtain the User object associated with the current authentication-context
        ApplicationUser user = this.factory.jiraAuthenticationContext.getLoggedInUser();

        // Delete all Most Recently Used (MRU) entities for this authentication-context
        this.traceConfigurationMRU.deleteAllForUser(user.getKey());

        // Return success response
        return Rest.responseWithNoContent();

    }

}
