/*
 * Exposes Jira host data through two GET endpoints. The main endpoint validates the XSRF token and
 * refuses callers with no logged-in user with 403. It then asks a fixed set of four providers to
 * fill a map for the requested keys, passing the shared Factory as their context. The JQL endpoint
 * parses a query string as the current user and reports only whether it is valid.
 */
package vivid.trace.rest;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.user.ApplicationUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vivid.lib.messages.VTE28AccessDenied;
import vivid.lib.rest.Rest;
import vivid.trace.accesscontrols.GroupACPrincipal;
import vivid.trace.accesscontrols.ProjectRoleACPrincipal;
import vivid.trace.accesscontrols.UserACPrincipal;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;
import vivid.trace.ifc.ItemFields;
import vivid.trace.jira.servlets.ValidateXsrfToken;

import static jakarta.ws.rs.core.Response.Status.FORBIDDEN;
import static jakarta.ws.rs.core.Response.Status.OK;

@Path(Static.SYSTEM_REST_RESOURCE_PATH)
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = Static.SYSTEM_REST_RESOURCE_PATH, description = "Information sourced from the host platform")
public class SystemResource
   {private final Factory f;

    @Context private HttpServletRequest httpServletRequest;

    @Inject
    public SystemResource(Factory factory)
       {f = factory;}

    /**
     * Static set of four providers created once and shared by all requests, with the Factory
     * passed as their context on each call.
     */
    private static final Providers<Factory> PROVIDERS
       = new Providers<>(Arrays.asList(new GroupACPrincipal(),
                                       new ItemFields(),
                                       new ProjectRoleACPrincipal(),
                                       new UserACPrincipal()));

    /**
     * Keys arrive as repeated query parameters, such as ?key=group&key=user; the allowable values
     * listed are what the OpenAPI schema advertises.
     */
    @GET
    @Operation(summary = "Retrieve data from various Jira data sources",
               operationId = "getJiraSystemData")
    @ApiResponses(value =
                  {@ApiResponse(responseCode = "200", description = "Request succeeded: Replying with data"),
                   @ApiResponse(responseCode = "403",
                                description = "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)")
                  }
                 )
    public Response getJiraSystemData(@Parameter(description = "Jira system data of interest",
                                                 required = true,
                                                 array = @ArraySchema(schema = @Schema(type = "string",
                                                                                       allowableValues = {"item-fields",
                                                                                                          "group",
                                                                                                          "project-role",
                                                                                                          "user"})
                                                                     )
                                                ) @QueryParam("key") List<String> keys)
       {Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined())
            {return invalidXsrfTokenResponse.get();}
        // The XSRF check comes first, so a bad token is rejected even for an anonymous caller; a
        // request with no logged-in user then gets 403 before any provider runs.
        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        if (user == null)
            {return Rest.responseWithMessage(FORBIDDEN, VTE28AccessDenied.message(f.i18nResolverAdapterOption));}
        Map<String, Object> data = PROVIDERS.fulfill(keys, f);
        return Rest.responseWithJSONEntity(OK, data);}

    /**
     * No login check precedes parsing here, so the current user, which is null for an anonymous
     * caller, is passed as is to parseQuery.
     */
    @Path("jql")
    @GET
    @Operation(summary = "Validate a JQL query string",
               description = "Validates a JQL (\"Jira Query Language\") query string. Useful for providing live feedback.",
               operationId = "validateJql")
    @ApiResponse(responseCode = "200", description = "Boolean indication of whether the supplied JQL query string is valid or not")
    public Response validateJql(@Parameter(description = "A JQL query string", required = true,
                                           schema = @Schema(type = "string")) @QueryParam("jql") String jqlString)
       {Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined())
            {return invalidXsrfTokenResponse.get();}
        SearchService.ParseResult parseResult = f.searchService.parseQuery(f.jiraAuthenticationContext.getLoggedInUser(), jqlString);
        // Invalid JQL is reported as {"valid": false} with status 200, never as an error status.
        // Converted to a java.util.Map for the JSON entity.
        Map<String, Boolean> ret = HashMap.of("valid", parseResult.isValid()).toJavaMap();
        return Rest.responseWithJSONEntity(Response.Status.OK, ret);}}
