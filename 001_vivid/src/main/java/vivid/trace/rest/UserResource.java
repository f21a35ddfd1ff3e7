/*
 * Serves the logged-in Jira user's preferences over REST, under the path "user", as a flat JSON
 * object of string keys and string values. The GET and PUT handlers pass through the same gate in
 * the same order. First the XSRF check runs, and its response is returned if one is produced. Then
 * a login check answers anonymous callers with 401 and a localized message. Both handlers finish
 * through one shared helper that reads the stored preferences back through UserPreferences. PUT
 * first parses the body into a map and hands that map to UserPreferences for storage.
 */
package vivid.trace.rest;

import com.atlassian.jira.user.ApplicationUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Map;

import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.VTE26AuthenticationRequired;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;
import vivid.trace.components.UserPreferences;
import vivid.trace.jira.servlets.ValidateXsrfToken;

@Path("user")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
@Tag(name = "user", description = "User preferences")
public class UserResource {

    private final Factory factory;

    // Filled in by the JAX-RS runtime for each request rather than through the constructor, so it
    // cannot be final. It is read only by the XSRF validation.
    @Context
    private HttpServletRequest httpServletRequest;

    private final UserPreferences userPreferences;

    @Inject
    public UserResource(Factory factory,
                        UserPreferences userPreferences) {
        this.factory = factory;
        this.userPreferences = userPreferences;
    }

    @GET
    @Operation(
       summary = "Gets the preferences stored for the currently authenticated user.",
       description = "This call is therefore applicable only to authenticated users and not anonymous users.",
       operationId = "getUserPreferences"
    )
    @ApiResponses({
       @ApiResponse(responseCode = "200", description = "Preferences for the authenticated user."),
       @ApiResponse(responseCode = "401", description = "Applicable only for authenticated users.")
    })
    public Response respondWithUserPreferences() {
        // The token check comes before the login check. A request with a bad token therefore gets
        // the token response whether or not anyone is logged in.
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(
                httpServletRequest, factory);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // A guard is needed here because responseWithUserPreferences calls getLoggedInUser without
        // checking it first.
        if (! factory.jiraAuthenticationContext.isLoggedInUser()) {
            return Rest.responseWithMessage(Response.Status.UNAUTHORIZED,
                    VTE26AuthenticationRequired.message(
                            factory.i18nResolverAdapterOption));
        }

        return responseWithUserPreferences();
    }

    // Shared by both handlers. Its precondition is that a user is logged in, which both callers
    // check before calling it. The map from UserPreferences is sent back unchanged as the body of
    // a 200 response.
    private Response responseWithUserPreferences() {
        ApplicationUser user = factory.jiraAuthenticationContext.getLoggedInUser();
        Map<String, String> preferences = userPreferences.getUserPreferences(user);
        return Rest.responseWithJSONEntity(Response.Status.OK, preferences);
    }

    // Used only in the OpenAPI description of the PUT body. The handler takes the body as a raw
    // String and never binds it to this class. The JSON key "viewport-mode" differs from the field
    // name viewportMode.
    @Schema(description = "User's preferences")
    public static class UserPreferencesSchema {

        @Schema(name = "distance")
        String distance;

        @Schema(name = "showRelationshipLabels")
        String showRelationshipLabels;

        @Schema(name = "viewport-mode")
        String viewportMode;

        public String getDistance() {
            return distance;
        }

        public String getShowRelationshipLabels() {
            return showRelationshipLabels;
        }

        public String getViewportMode() {
            return viewportMode;
        }
    }

    @PUT
    @Operation(
       summary = "Sets the preferences for the currently authenticated user.",
       description = "This call is therefore applicable only to authenticated users and not anonymous users.",
       operationId = "setUserPreferences"
    )
    @ApiResponses({
       @ApiResponse(responseCode = "204", description = "Preferences were stored successfully."),
       @ApiResponse(responseCode = "401", description = "Applicable only for authenticated users.")
    })
    public Response setUserPreferences(@RequestBody(
                                                description = "Changed portions of the user's preferences",
                                                content = @Content(schema = @Schema(
                                                        implementation = UserPreferencesSchema.class))
                                        ) String delta)
            throws IOException {
        Option<Response> invalidXsrfTokenResponse = ValidateXsrfToken.validateXsrfToken(
                httpServletRequest, factory);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        if (! factory.jiraAuthenticationContext.isLoggedInUser()) {
            return Rest.responseWithMessage(Response.Status.UNAUTHORIZED,
                    VTE26AuthenticationRequired.message(
                            factory.i18nResolverAdapterOption));
        }

        // The whole body must be one JSON object whose values map to String. A parse failure ends
        // the request with the IOException that this method declares, before anything is stored.
        Map<String, String> newState= Jackson.readValue(delta,
                new Jackson.TypeReference<Map<String, String>>() {});

        ApplicationUser user = factory.jiraAuthenticationContext.getLoggedInUser();
        userPreferences.setUserPreferences(user, newState);
        // The reply is a 200 response carrying the preferences as read back after the store, not a
        // 204 with an empty body.
        return responseWithUserPreferences();
    }

}
