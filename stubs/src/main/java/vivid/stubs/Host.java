// Host stand-in: boots the add-on as the host does (descriptor, Spring, upgrade tasks, start events) and serves it on localhost.
package vivid.stubs;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.impl.AbstractCustomFieldType;
import com.atlassian.jira.issue.customfields.searchers.NumberRangeSearcher;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.plugin.web.api.provider.WebItemProvider;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.fasterxml.jackson.databind.ObjectMapper;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.Servlet;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.servlet.SessionHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.session.ManagedSession;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;
import vivid.stubs.ao.H2ActiveObjects;
import vivid.stubs.ao.UpgradeRunner;
import vivid.stubs.jira.CustomFields;
import vivid.stubs.jira.HostServices;
import vivid.stubs.jql.JqlSearch;

public final class Host {
    public static final String SAMPLE_DATA = "vivid-stubs/sample-data.json";

    /** A web panel module: where it shows, its context provider and its Velocity view. */
    record Panel(String key, String location, int weight, ContextProvider contextProvider, String view) {
    }

    /** A web-item provider module and the section its items go to. */
    record ItemProvider(String section, WebItemProvider provider) {
    }

    /** Jersey warns that resource instances are no providers; they are registered as resources all the same. */
    private static final Logger JERSEY_PROVIDERS = Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    static {
        JERSEY_PROVIDERS.setLevel(Level.SEVERE);
    }

    private final ClassLoader loader = Host.class.getClassLoader();
    private final Descriptor descriptor;
    private final Server server;
    private final String baseUrl;
    private final HostServices services;
    private final Map<Class<?>, Object> beans;
    private final H2ActiveObjects activeObjects;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    final Map<String, JqlFunction> jqlFunctions = new ConcurrentHashMap<>();
    final List<Panel> panels = new ArrayList<>();
    final List<ItemProvider> itemProviders = new ArrayList<>();

    private Host(int port, String jdbcUrl) throws Exception {
        descriptor = Descriptor.read(loader);
        // The port is bound first so the base URL is known before the services are made.
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        connector.open();
        baseUrl = "http://localhost:" + connector.getLocalPort();
        try (InputStream json = loader.getResourceAsStream(SAMPLE_DATA)) {
            services = HostServices.load(json, baseUrl, descriptor.i18nBaseName());
            // ActiveObjects runs on H2 here, in memory when no JDBC URL is given, instead of on
            // the host's configured database.
            activeObjects = jdbcUrl == null ? new H2ActiveObjects() : new H2ActiveObjects(jdbcUrl);
        } catch (Exception | Error e) {
            connector.close();
            throw e;
        }
        beans = new LinkedHashMap<>(services.beans());
        beans.put(ActiveObjects.class, activeObjects);
        JqlSearch jqlSearch = new JqlSearch(services::issues, bean(PermissionManager.class), bean(CustomFieldManager.class),
            bean(ProjectManager.class), this::jqlFunction);
        beans.put(SearchService.class, jqlSearch);
        beans.put(JqlQueryParser.class, jqlSearch);
        ApplicationUsers.init(bean(UserManager.class));
    }

    /** Boots the add-on and serves it on localhost at this port (0: any free port), its database at this JDBC URL (null: in memory). */
    public static Host start(int port, String jdbcUrl) throws Exception {
        Host host = new Host(port, jdbcUrl);
        try {
            host.boot();
            return host;
        } catch (Exception | Error e) {
            host.stop();
            throw e;
        }
    }

    private void boot() throws Exception {
        // Host services are what the add-on's @ComponentImport parameters resolve to.
        beans.forEach((type, instance) -> context.getBeanFactory().registerResolvableDependency(type, instance));
        // The add-on's beans come from a classpath scan of the vivid package into one shared
        // context, not from the plugin bundle as in Jira.
        context.scan("vivid");
        context.refresh();
        runUpgradeTasks();
        buildModules();
        // Start events, in the host's order: Spring has started (refresh), the plugin is enabled, then LifecycleAware.
        bean(EventPublisher.class).publish(new PluginEnabledEvent(descriptor::key));
        context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);
        server.setHandler(handler());
        server.start();
    }

    private void runUpgradeTasks() throws Exception {
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
        List<Class<?>> entities = new ArrayList<>();
        for (Element ao : descriptor.modules("ao")) {
            for (String name : Descriptor.texts(ao, "upgradeTask")) {
                tasks.add(create(name));
            }
            for (String name : Descriptor.texts(ao, "entity")) {
                entities.add(loader.loadClass(name));
            }
        }
        UpgradeRunner.run(activeObjects, tasks, entities);
    }

    private void buildModules() throws Exception {
        String key = descriptor.key();
        for (Element m : descriptor.modules("jql-function")) {
            JqlFunction function = create(m.getAttribute("class"));
            String name = Descriptor.text(m, "fname");
            function.init(() -> name);
            jqlFunctions.put(name.toLowerCase(), function);
        }
        CustomFields customFields = services.customFieldManager();
        for (Element m : descriptor.modules("customfield-type")) {
            AbstractCustomFieldType<?, ?> type = create(m.getAttribute("class"));
            type.init(key + ":" + m.getAttribute("key"));
            customFields.registerCustomFieldType(type.getKey(), type);
        }
        for (Element m : descriptor.modules("customfield-searcher")) {
            NumberRangeSearcher searcher = create(m.getAttribute("class"));
            String moduleKey = m.getAttribute("key");
            searcher.init(() -> moduleKey);
            customFields.registerCustomFieldSearcher(key + ":" + moduleKey, searcher);
        }
        customFields.refresh();
        for (Element m : descriptor.modules("web-panel")) {
            Element provider = Descriptor.children(m, "context-provider").get(0);
            ContextProvider contextProvider = create(provider.getAttribute("class"));
            contextProvider.init(Descriptor.params(provider, "param"));
            String view = Descriptor.children(m, "resource").stream().filter(r -> "view".equals(r.getAttribute("name")))
                .map(r -> r.getAttribute("location")).findFirst().orElse(null);
            panels.add(new Panel(m.getAttribute("key"), m.getAttribute("location"), weight(m), contextProvider, view));
        }
        panels.sort((a, b) -> Integer.compare(a.weight(), b.weight()));
        for (Element m : descriptor.modules("web-item-provider")) {
            itemProviders.add(new ItemProvider(m.getAttribute("section"), create(m.getAttribute("class"))));
        }
    }

    private ServletContextHandler handler() throws Exception {
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/");
        HostPages pages = new HostPages(this);
        handler.addFilter(new FilterHolder(pages.signIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element m : descriptor.modules("servlet-filter")) {
            FilterHolder holder = new FilterHolder((Filter) create(m.getAttribute("class")));
            holder.setName(m.getAttribute("key"));
            holder.setInitParameters(Descriptor.params(m, "init-param"));
            List<String> dispatchers = Descriptor.texts(m, "dispatcher");
            EnumSet<DispatcherType> types = EnumSet.noneOf(DispatcherType.class);
            dispatchers.forEach(d -> types.add(DispatcherType.valueOf(d)));
            for (String pattern : Descriptor.texts(m, "url-pattern")) {
                handler.addFilter(holder, pattern, types.isEmpty() ? EnumSet.of(DispatcherType.REQUEST) : types);
            }
        }
        for (Element m : descriptor.modules("servlet")) {
            ServletHolder holder = new ServletHolder(m.getAttribute("key"), (Servlet) create(m.getAttribute("class")));
            holder.setInitParameters(Descriptor.params(m, "init-param"));
            for (String pattern : Descriptor.texts(m, "url-pattern")) {
                handler.addServlet(holder, "/plugins/servlet" + pattern);
            }
        }
        for (Element m : descriptor.modules("rest")) {
            ServletHolder holder = new ServletHolder(m.getAttribute("key"), new ServletContainer(restApplication(m)));
            String base = "/rest" + m.getAttribute("path") + "/";
            handler.addServlet(holder, base + m.getAttribute("version") + "/*");
            handler.addServlet(holder, base + "latest/*");
        }
        // Only these host paths are served, all by the one pages servlet; Jira's other pages and
        // REST endpoints have no counterpart here.
        ServletHolder pagesHolder = new ServletHolder("host-pages", pages);
        handler.addServlet(pagesHolder, "/");
        handler.addServlet(pagesHolder, "/rest/api/2/search");
        handler.addServlet(pagesHolder, "/download/resources/*");
        return handler;
    }

    /** The REST module's resources and providers: classes of its packages annotated @Path or @Provider, built by Spring. */
    private ResourceConfig restApplication(Element rest) throws Exception {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        // JSON through Jackson, with the Jackson modules on the classpath (e.g. for Joda-Time values); bad JSON is left to the add-on's exception mappers.
        ObjectMapper json = new ObjectMapper().findAndRegisterModules();
        ResourceConfig config = new ResourceConfig().property(ServerProperties.WADL_FEATURE_DISABLE, true)
            .register(JacksonFeature.withoutExceptionMappers())
            .register(new ContextResolver<ObjectMapper>() {
                @Override
                public ObjectMapper getContext(Class<?> type) {
                    return json;
                }
            });
        for (String pkg : Descriptor.texts(rest, "package")) {
            for (var candidate : scanner.findCandidateComponents(pkg)) {
                config.registerInstances((Object) create(candidate.getBeanClassName()));
            }
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    private <T> T create(String className) throws ClassNotFoundException {
        return (T) context.getAutowireCapableBeanFactory().createBean(loader.loadClass(className));
    }

    private static int weight(Element module) {
        return module.hasAttribute("weight") ? Integer.parseInt(module.getAttribute("weight")) : 0;
    }

    // ---- For the start and for tests

    public String baseUrl() {
        return baseUrl;
    }

    public Descriptor descriptor() {
        return descriptor;
    }

    public HostServices services() {
        return services;
    }

    public AnnotationConfigApplicationContext context() {
        return context;
    }

    /** A host service by its interface, else the add-on's Spring bean of this type. */
    public <T> T bean(Class<T> type) {
        Object service = beans.get(type);
        return service != null ? type.cast(service) : context.getBean(type);
    }

    public H2ActiveObjects activeObjects() {
        return activeObjects;
    }

    public InMemoryPluginLicenseManager licenseManager() {
        return services.pluginLicenseManager();
    }

    public InMemoryEventPublisher eventPublisher() {
        return services.eventPublisher();
    }

    /** An attribute of the HTTP session that this JSESSIONID cookie value names (null: no such session or attribute). */
    public Object sessionAttribute(String sessionCookie, String name) {
        SessionHandler sessions = ((ServletContextHandler) server.getHandler()).getSessionHandler();
        ManagedSession session = sessions.getManagedSession(sessions.getSessionIdManager().getId(sessionCookie));
        return session == null ? null : session.getAttribute(name);
    }

    /** The add-on's JQL function of this name (e.g. relations). */
    public JqlFunction jqlFunction(String name) {
        return jqlFunctions.get(name.toLowerCase());
    }

    /** Stops as the host does: LifecycleAware.onStop, the Spring context, then HTTP. */
    public void stop() throws Exception {
        if (context.isActive()) {
            context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStop);
            context.close();
        }
        server.stop();
    }
}
