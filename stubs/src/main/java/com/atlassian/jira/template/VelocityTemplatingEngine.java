// Host stand-in: renders Velocity templates.
package com.atlassian.jira.template;

import java.util.Map;

public interface VelocityTemplatingEngine {
    RenderRequest render(TemplateSource source);

    interface RenderRequest {
        RenderRequest applying(Map<String, Object> parameters);

        String asHtml();
    }
}
