/*
 * Holds a static helper that renders a Velocity template file with a parameter map and writes the
 * resulting HTML to a servlet response.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import vivid.trace.components.Factory;

public class Static {
    private Static() {
    }

    static void renderVelocityTemplateToServletResponse(HttpServletResponse response, Map<String, Object> velocityParams, String velocityTemplateFilename, Factory f) throws IOException {
        // The content type is set before getWriter is called, so the writer uses UTF-8.
        response.setContentType("text/html;charset=utf-8");
        VelocityTemplatingEngine.RenderRequest renderRequest = f.velocityTemplatingEngine
                .render(TemplateSources.file(velocityTemplateFilename))
                .applying(velocityParams);
        String responseHtml = renderRequest.asHtml();
        response.getWriter().print(responseHtml);
    }
}
