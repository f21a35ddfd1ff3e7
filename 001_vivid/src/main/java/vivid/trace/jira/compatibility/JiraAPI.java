package vivid.trace.jira.compatibility;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.WebResourceUrlProvider;

import java.util.Objects;

import jakarta.inject.Inject;
import jakarta.inject.Named;

@Named
public class JiraAPI {
	public final WebResourceUrlProvider webResourceUrlProvider;
	
	@Inject
	public JiraAPI(@ComponentImport WebResourceUrlProvider webResourceUrlProvider) {
		// Fails fast with a NullPointerException at construction if the injected provider is
		// missing.
		this.webResourceUrlProvider = Objects.requireNonNull(webResourceUrlProvider);
	}
	
	/**
	 * @param moduleCompleteKey       Plugin and resource ID combined, as in `com.acme.widget-plugin:my-resource-id`.
	 * @param resourceName            Name of the static resource, such as `dist/mainBundle.js`.
	 * @return                        Absolute URL of the static resource.
	 */
	public String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName) {
		// ABSOLUTE produces a full URL with scheme and host, so the result works outside the
		// current page's base path.
		return webResourceUrlProvider.getStaticPluginResourceUrl(moduleCompleteKey, resourceName, UrlMode.ABSOLUTE);
	}
}
