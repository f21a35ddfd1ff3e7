// Host stand-in: web services: login URI, WebSudo, XSRF tokens, Velocity rendering, required web resources and their URLs.
package vivid.stubs.jira;

import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.template.TemplateSource;
import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.WebResourceUrlProvider;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class Web implements LoginUriProvider, WebSudoManager, XsrfTokenGenerator, VelocityTemplatingEngine,
        PageBuilderService, WebResourceUrlProvider, PluginAccessor, FieldVisibilityManager, JqlOperandResolver,
        DoubleConverter, CustomFieldInputHelper {

    public static final String XSRF_TOKEN_COOKIE = "atlassian.xsrf.token";

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final ThreadLocal<Assembler> assembler = ThreadLocal.withInitial(Assembler::new);
    private volatile VelocityEngine velocity;

    Web(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public URI getLoginUri(final URI returnUri) {
        return URI.create(baseUrl + "/login.jsp?os_destination=" + URLEncoder.encode(String.valueOf(returnUri), StandardCharsets.UTF_8));
    }

    // WebSudo: every request may go through.

    @Override
    public boolean canExecuteRequest(final HttpServletRequest request) {
        // SAL's WebSudo manager refuses a protected request when the session has no active
        // WebSudo; here this check always passes and the two methods below do nothing.
        return true;
    }

    @Override
    public void enforceWebSudoProtection(final HttpServletRequest request, final HttpServletResponse response) {
    }

    @Override
    public void willExecuteWebSudoRequest(final HttpServletRequest request) {
    }

    // XSRF: one token per session, which the start also sets as the atlassian.xsrf.token cookie.

    /** The session's token, made when there is none yet. */
    public String generateToken(final HttpServletRequest request) {
        final HttpSession session = request.getSession(true);
        if (session.getAttribute(XSRF_TOKEN_COOKIE) instanceof String t) return t;
        final byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        final String token = HexFormat.of().formatHex(bytes);
        session.setAttribute(XSRF_TOKEN_COOKIE, token);
        return token;
    }

    /** A token is valid when it is the one of the request's session. */
    @Override
    public boolean validateToken(final HttpServletRequest request, final String token) {
        final HttpSession session = request.getSession(false);
        return token != null && session != null && token.equals(session.getAttribute(XSRF_TOKEN_COOKIE));
    }

    // Velocity templates from the classpath

    @Override
    public RenderRequest render(final TemplateSource source) {
        final Map<String, Object> parameters = new HashMap<>();
        return new RenderRequest() {
            @Override
            public RenderRequest applying(final Map<String, Object> p) {
                parameters.putAll(p);
                return this;
            }

            @Override
            public String asHtml() {
                final String path = ((TemplateSources.File) source).path();
                final Template template = velocity().getTemplate(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
                final StringWriter out = new StringWriter();
                template.merge(new VelocityContext(new HashMap<>(parameters)), out);
                return out.toString();
            }
        };
    }

    private VelocityEngine velocity() {
        if (velocity == null) {
            synchronized (this) {
                if (velocity == null) {
                    final Properties p = new Properties();
                    p.setProperty("resource.loaders", "class");
                    p.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
                    p.setProperty("parser.allow_hyphen_in_identifiers", "true");
                    final VelocityEngine engine = new VelocityEngine(p);
                    engine.init();
                    velocity = engine;
                }
            }
        }
        return velocity;
    }

    // Web resources: what the page being built (on this thread) requires, and where the files are served.

    @Override
    public WebResourceAssembler assembler() {
        return assembler.get();
    }

    /** For the start: forget what the previous page on this thread required. */
    public void clearRequiredResources() {
        assembler.remove();
    }

    public static final class Assembler implements WebResourceAssembler, RequiredResources {
        public final List<String> webResources = new ArrayList<>();
        public final List<String> contexts = new ArrayList<>();

        @Override
        public RequiredResources resources() {
            return this;
        }

        @Override
        public RequiredResources requireWebResource(final String moduleCompleteKey) {
            if (!webResources.contains(moduleCompleteKey)) webResources.add(moduleCompleteKey);
            return this;
        }

        @Override
        public RequiredResources requireContext(final String context) {
            if (!contexts.contains(context)) contexts.add(context);
            return this;
        }
    }

    @Override
    public String getStaticPluginResourceUrl(final String moduleCompleteKey, final String resourceName, final UrlMode urlMode) {
        // The URL mode is ignored, so the URL always starts with the full base URL, while the web
        // resource library leaves out scheme and host for a relative mode.
        return baseUrl + "/download/resources/" + moduleCompleteKey + "/" + resourceName;
    }
}
