// Host stand-in: the host's own HTTP parts: HTTP Basic sign-in, issue and project pages with the add-on's panels, JQL search, web-resource files, the login page.
package vivid.stubs;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.web.api.WebItem;
import com.atlassian.query.Query;
import com.fasterxml.jackson.databind.ObjectMapper;
import jakarta.servlet.Filter;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import vivid.stubs.jira.Web;

final class HostPages extends HttpServlet {
    private static final String ISSUE_PANELS = "atl.jira.view.issue.left.context";
    private static final String PROJECT_PANELS = "jira.project.page";

    private final Host host;
    private final ObjectMapper json = new ObjectMapper();

    HostPages(Host host) {
        this.host = host;
    }

    /** Signs the user in with HTTP Basic for this request (anonymous without the header) and sets the XSRF cookie. */
    Filter signIn() {
        return (request, response, chain) -> {
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse res = (HttpServletResponse) response;
            ApplicationUser user = null;
            String authorization = req.getHeader("Authorization");
            if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
                String[] np = decode(authorization.substring(6)).split(":", 2);
                if (np.length < 2 || !host.services().checkPassword(np[0], np[1])) {
                    challenge(res);
                    return;
                }
                user = host.bean(UserManager.class).getUserByName(np[0]);
            }
            Web web = host.services().web();
            String token = web.generateToken(req);
            if (!hasXsrfCookie(req, token)) {
                Cookie cookie = new Cookie(Web.XSRF_TOKEN_COOKIE, token);
                cookie.setPath("/");
                res.addCookie(cookie);
            }
            web.clearRequiredResources();
            host.services().session().setLoggedInUser(user);
            try {
                chain.doFilter(request, response);
            } finally {
                host.services().session().setLoggedInUser(null);
            }
        };
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean hasXsrfCookie(HttpServletRequest req, String token) {
        if (req.getCookies() != null) {
            for (Cookie c : req.getCookies()) {
                if (Web.XSRF_TOKEN_COOKIE.equals(c.getName()) && token.equals(c.getValue())) return true;
            }
        }
        return false;
    }

    private static void challenge(HttpServletResponse res) throws IOException {
        res.setHeader("WWW-Authenticate", "Basic realm=\"Jira\", charset=\"UTF-8\"");
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        ApplicationUser user = host.services().session().getLoggedInUser();
        if (path.equals("/rest/api/2/search")) {
            search(req, res, user);
        } else if (path.startsWith("/download/resources/")) {
            download(path.substring("/download/resources/".length()), res);
        } else if (path.startsWith("/browse/")) {
            Issue issue = host.services().issueStore().getIssue(path.substring("/browse/".length()));
            Project project = issue == null ? null : issue.getProjectObject();
            if (mayBrowse(project, user, res)) {
                Map<String, Object> context = webContext(req, user, project);
                context.put("issue", issue);
                page(res, issue.getKey() + ": " + issue.getSummary(), ISSUE_PANELS, context);
            }
        } else if (path.startsWith("/projects/")) {
            Project project = host.bean(ProjectManager.class).getProjectObjByKey(path.substring("/projects/".length()));
            if (mayBrowse(project, user, res)) {
                page(res, project.getName(), PROJECT_PANELS, webContext(req, user, project));
            }
        } else if (path.equals("/login.jsp")) {
            // Jira's login page is a sign-in form that sends the user on to os_destination; here
            // an anonymous user gets a Basic challenge with a 401, and a signed-in user gets only
            // a Continue link, shown just when os_destination lies under the host's base URL.
            if (user == null) {
                res.setHeader("WWW-Authenticate", "Basic realm=\"Jira\", charset=\"UTF-8\"");
                res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
            String destination = req.getParameter("os_destination");
            html(res, "Log in", user == null ? "<p>Sign in with HTTP Basic: your user name and password.</p>"
                : "<p>Signed in as " + escape(user.getDisplayName()) + ".</p>"
                + (destination != null && destination.startsWith(host.baseUrl() + "/")
                    ? "<p><a href=\"" + escape(destination) + "\">Continue</a></p>" : ""));
        } else {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    // ---- /rest/api/2/search?jql=

    private void search(HttpServletRequest req, HttpServletResponse res, ApplicationUser user) throws IOException {
        SearchService searchService = host.bean(SearchService.class);
        String jql = req.getParameter("jql") == null ? "" : req.getParameter("jql");
        SearchService.ParseResult parsed = searchService.parseQuery(user, jql);
        MessageSet errors = parsed.isValid() ? searchService.validateQuery(user, parsed.getQuery()) : parsed.getErrors();
        Map<String, Object> body = new LinkedHashMap<>();
        if (errors.hasAnyErrors()) {
            res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            body.put("errorMessages", new ArrayList<>(errors.getErrorMessages()));
            body.put("errors", Map.of());
        } else {
            try {
                Query query = parsed.getQuery();
                List<Map<String, Object>> issues = new ArrayList<>();
                for (Issue issue : searchService.search(user, query, PagerFilter.getUnlimitedFilter()).getResults()) {
                    Map<String, Object> found = new LinkedHashMap<>();
                    found.put("id", String.valueOf(issue.getId()));
                    found.put("key", issue.getKey());
                    found.put("fields", Map.of("summary", issue.getSummary()));
                    issues.add(found);
                }
                // Every match comes back in one answer with startAt 0 and maxResults equal to the
                // total, and each issue carries only its summary; the startAt, maxResults and
                // fields parameters are not read, whereas Jira's search pages its results (50 per
                // page by default) and returns more fields.
                body.put("startAt", 0);
                body.put("maxResults", issues.size());
                body.put("total", issues.size());
                body.put("issues", issues);
            } catch (SearchException e) {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                body.put("errorMessages", List.of(String.valueOf(e.getMessage())));
                body.put("errors", Map.of());
            }
        }
        res.setContentType("application/json;charset=UTF-8");
        json.writeValue(res.getOutputStream(), body);
    }

    // ---- /download/resources/<plugin key>:<web-resource key>/<resource path>

    private void download(String rest, HttpServletResponse res) throws IOException {
        int slash = rest.indexOf('/');
        String prefix = host.descriptor().key() + ":";
        // Only this add-on's web-resources are served here, and within them only resources of type
        // download; Jira serves the resources of any enabled plugin at this path.
        if (slash < 0 || !rest.startsWith(prefix) || rest.contains("..")) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String moduleKey = rest.substring(prefix.length(), slash);
        String name = rest.substring(slash + 1);
        for (Element module : host.descriptor().modules("web-resource")) {
            if (!moduleKey.equals(module.getAttribute("key"))) continue;
            for (Element r : Descriptor.children(module, "resource")) {
                String resourceName = r.getAttribute("name");
                String location = r.getAttribute("location").replaceFirst("^/", "");
                String file = !"download".equals(r.getAttribute("type")) ? null
                    : resourceName.endsWith("/") && name.startsWith(resourceName) && name.length() > resourceName.length()
                        ? location.replaceFirst("/?$", "/") + name.substring(resourceName.length())
                    : resourceName.equals(name) ? location : null;
                try (InputStream in = file == null ? null : Host.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        String type = getServletContext().getMimeType(name);
                        res.setContentType(type == null ? "application/octet-stream" : type);
                        in.transferTo(res.getOutputStream());
                        return;
                    }
                }
            }
        }
        res.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    // ---- /browse/<issue key> and /projects/<project key>

    /** An unknown project, or one the user may not browse, answers 404; else it becomes the user's current project. */
    private boolean mayBrowse(Project project, ApplicationUser user, HttpServletResponse res) throws IOException {
        if (project == null || !host.bean(PermissionManager.class).hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }
        host.services().directory().setCurrentProject(user, project);
        return true;
    }

    private static Map<String, Object> webContext(HttpServletRequest req, ApplicationUser user, Project project) {
        Map<String, Object> context = new HashMap<>();
        context.put("user", user);
        context.put("helper", new JiraHelper(req));
        context.put("project", project);
        context.put("request", req);
        return context;
    }

    /** The page: its title, the add-on's panels for this location, and the web-item providers' links. */
    private void page(HttpServletResponse res, String title, String location, Map<String, Object> context) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Host.Panel panel : host.panels) {
            if (!panel.location().equals(location)) continue;
            body.append("<div class=\"web-panel\" id=\"").append(escape(panel.key())).append("\">");
            try {
                Map<String, Object> panelContext = new HashMap<>(context);
                panelContext.putAll(panel.contextProvider().getContextMap(new HashMap<>(context)));
                body.append(host.bean(VelocityTemplatingEngine.class).render(TemplateSources.file(panel.view()))
                    .applying(panelContext).asHtml());
            } catch (RuntimeException e) {
                body.append("<p class=\"error\">").append(escape(panel.key() + ": " + e)).append("</p>");
            }
            body.append("</div>\n");
        }
        // Every item provider's links are listed on both issue and project pages as a plain list,
        // whatever their section; Jira shows a provider's items only where its section is
        // rendered.
        for (Host.ItemProvider items : host.itemProviders) {
            body.append("<ul class=\"web-items\" data-section=\"").append(escape(items.section())).append("\">");
            for (WebItem item : items.provider().getItems(new HashMap<>(context))) {
                body.append("<li><a href=\"").append(escape(item.getUrl())).append("\">").append(escape(item.getLabel()))
                    .append("</a></li>");
            }
            body.append("</ul>\n");
        }
        html(res, title, "<h1>" + escape(title) + "</h1>\n" + body);
    }

    private static void html(HttpServletResponse res, String title, String body) throws IOException {
        res.setContentType("text/html;charset=UTF-8");
        res.getWriter().print("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title)
            + "</title></head>\n<body>\n" + body + "\n</body></html>\n");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
