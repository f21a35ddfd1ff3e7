/*
 * Serves two read-only endpoints at the root of the REST path: the add-on's OpenAPI definition and
 * an identity document. The definition is obtained through OpenAPIDefinitionCache from a resource
 * path. The identity reply starts from the licensing status, limited to its messages, and merges
 * fixed release facts over it.
 */
package vivid.trace.rest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;

import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.Collections;
import java.util.Map;

import vivid.lib.messages.CodedMessage;
import vivid.lib.rest.OpenAPIDefinitionCache;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;
import vivid.trace.jira.gen.VividTraceForJiraProductIdentity;
import vivid.trace.license.AddOnLicensing;

import static jakarta.ws.rs.core.Response.Status.OK;

@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "addon", description = "Vivid Trace for Jira add-on configuration")
public class RootResource
   {private final AddOnLicensing addOnLicensing;
    private final Factory f;

    @Inject
    public RootResource(AddOnLicensing addOnLicensing, Factory factory)
       {this.addOnLicensing = addOnLicensing;
        f = factory;}

    /**
     * Location of the definition document, handed to the cache together with the request's URI
     * info.
     */
    private static final String VIVID_TRACE_JIRA_ADDON_OPENAPI_DEFINITION_RESOURCE_PATH = "/openapi/vivid-trace-jira-addon-openapi.json";

    /**
     * Immutable vavr map of fixed release facts, converted to a java.util.Map on each request
     * before merging.
     */
    private static final HashMap<String, Object> IDENTITY_MAP =
       HashMap.of("product-full-name",  "Vivid Trace for Jira",
                  "product-name",       "Vivid Trace",
                  "product-version",    "2025.1.1",
                  "release-date",       VividTraceForJiraProductIdentity.RELEASE_DATE,
                  "rest-api-versions",  VividTraceForJiraProductIdentity.REST_API_VERSIONS,
                  "vcs",                "Git d09bbdf05f69");

    /**
     * Delegates entirely to OpenAPIDefinitionCache, passing the i18n resolver, the request's
     * UriInfo and the resource path.
     */
    @Path("api")
    @GET
    @Operation(summary = "Vivid Trace for Jira OpenAPI definition", operationId = "api")
    @ApiResponses(value =
                  {@ApiResponse(responseCode = "200", description = "Vivid Trace for Jira OpenAPI definition",
                                content = @Content(schema = @Schema(implementation = String.class, format = MediaType.APPLICATION_JSON)
                                                  )
                               ),
                   @ApiResponse(responseCode = "500", description = "Could not produce the Vivid Trace for Jira OpenAPI definition",
                                content = @Content(schema = @Schema(implementation = CodedMessage.class)))}
                 )
    public Response getOpenAPIDefinition(@Context UriInfo uriInfo)
       {return OpenAPIDefinitionCache.getOpenAPIDefinition(f.i18nResolverAdapterOption,
                                                           uriInfo,
                                                           VIVID_TRACE_JIRA_ADDON_OPENAPI_DEFINITION_RESOURCE_PATH);}

    @Path("identity")
    @GET
    @Operation(summary = "Information identifying this release of Vivid Trace for Jira", operationId = "identity")
    @ApiResponse(responseCode = "200", description = "Vivid Trace for Jira release identity info",
                 content = @Content(schema = @Schema(implementation = Map.class)))
    public Response getIdentity()
       {Map<String, Object> data = addOnLicensing.licensingStatus(Collections.singletonList("messages"));
        // putAll runs after the licensing data is in place, so on a key clash the identity value
        // wins.
        data.putAll(IDENTITY_MAP.toJavaMap());
        return Rest.responseWithJSONEntity(OK, data);}}
