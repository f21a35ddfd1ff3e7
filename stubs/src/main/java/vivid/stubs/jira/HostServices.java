// Host stand-in: builds all in-memory host services and entities from the sample data file and hands them to the start as beans.
package vivid.stubs.jira;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractCustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CascadingSelectCFType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.impl.LabelsCFType;
import com.atlassian.jira.issue.customfields.impl.MultiGroupCFType;
import com.atlassian.jira.issue.customfields.impl.MultiSelectCFType;
import com.atlassian.jira.issue.customfields.impl.MultiUserCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.customfields.impl.UserCFType;
import com.atlassian.jira.issue.customfields.impl.VersionCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;

import vivid.stubs.InMemoryEventPublisher;
import vivid.stubs.InMemoryPluginLicenseManager;
import vivid.stubs.InMemoryPluginSettingsFactory;
import vivid.stubs.jira.Entities.Actors;
import vivid.stubs.jira.Entities.Component;
import vivid.stubs.jira.Entities.Constant;
import vivid.stubs.jira.Entities.CustomFieldImpl;
import vivid.stubs.jira.Entities.GroupImpl;
import vivid.stubs.jira.Entities.IssueImpl;
import vivid.stubs.jira.Entities.LabelImpl;
import vivid.stubs.jira.Entities.Link;
import vivid.stubs.jira.Entities.LinkType;
import vivid.stubs.jira.Entities.OptionImpl;
import vivid.stubs.jira.Entities.ProjectImpl;
import vivid.stubs.jira.Entities.Role;
import vivid.stubs.jira.Entities.User;
import vivid.stubs.jira.Entities.VersionImpl;

public final class HostServices {

    /** The host's own custom field types, by the type name the data file gives, registered as "system:<name>". */
    private static final Map<String, Supplier<AbstractCustomFieldType<?, ?>>> FIELD_TYPES = Map.ofEntries(
            Map.entry("text", GenericTextCFType::new), Map.entry("textarea", TextAreaCFType::new),
            Map.entry("renderable", RenderableTextCFType::new), Map.entry("url", URLCFType::new),
            Map.entry("number", NumberCFType::new), Map.entry("date", DateCFType::new),
            Map.entry("datetime", DateTimeCFType::new), Map.entry("select", SelectCFType::new),
            Map.entry("multiselect", MultiSelectCFType::new), Map.entry("cascadingselect", CascadingSelectCFType::new),
            Map.entry("labels", LabelsCFType::new), Map.entry("user", UserCFType::new),
            Map.entry("multiuser", MultiUserCFType::new), Map.entry("multigroup", MultiGroupCFType::new),
            Map.entry("project", ProjectCFType::new), Map.entry("version", VersionCFType::new));

    private final InMemoryEventPublisher eventPublisher = new InMemoryEventPublisher();
    private final InMemoryPluginSettingsFactory pluginSettingsFactory = new InMemoryPluginSettingsFactory();
    private final InMemoryPluginLicenseManager pluginLicenseManager = new InMemoryPluginLicenseManager();
    private final IssueStore issueStore;
    private final Directory directory;
    private final CustomFields customFields;
    private final Session session;
    private final Web web;
    private final ZoneId zone;

    private HostServices(final Data data, final String baseUrl, final String i18nBaseName) {
        issueStore = new IssueStore(data);
        directory = new Directory(data, eventPublisher, issueStore);
        issueStore.directory = directory;
        customFields = new CustomFields(issueStore);
        session = new Session(data, directory, baseUrl, i18nBaseName);
        web = new Web(baseUrl);
        zone = data.timeZone() == null ? ZoneId.systemDefault() : ZoneId.of(data.timeZone());
    }

    public static HostServices load(final InputStream json, final String baseUrl, final String i18nBaseName) throws IOException {
        final Data data = Data.read(json);
        final HostServices host = new HostServices(data, baseUrl, i18nBaseName);
        host.fill(data, baseUrl);
        return host;
    }

    private void fill(final Data data, final String baseUrl) {
        final Directory d = directory;
        for (final String g : Data.list(data.groups())) d.groups.put(g.toLowerCase(), new GroupImpl(g));
        for (final Data.Usr u : Data.list(data.users())) {
            final String key = u.key() != null ? u.key() : u.name().toLowerCase();
            final User user = new User(key, u.name(), u.displayName(), u.email(), !Boolean.FALSE.equals(u.active()),
                    u.password(), u.locale(), u.timeZone(), ConcurrentHashMap.newKeySet());
            Data.list(u.groups()).forEach(g -> user.groups().add(g.toLowerCase()));
            d.users.put(u.name().toLowerCase(), user);
            d.keysByName.put(u.name().toLowerCase(), key);
        }
        for (final Data.Named r : Data.list(data.roles())) d.roles.put(Long.valueOf(r.id()), new Role(Long.valueOf(r.id()), r.name()));
        for (final Data.Proj p : Data.list(data.projects())) {
            final List<ProjectComponent> components = Data.list(p.components()).stream().map(c -> (ProjectComponent)
                    new Component(c.id(), c.name(), p.id(), d.getUserByName(c.lead()), c.archived(), c.deleted())).toList();
            final List<VersionImpl> versions = Data.list(p.versions()).stream()
                    .map(v -> new VersionImpl(v.id(), v.name(), p.id(), v.released(), v.archived())).toList();
            final Map<Long, Actors> actors = new ConcurrentHashMap<>();
            if (p.roles() != null) p.roles().forEach((roleName, a) -> d.roles.values().stream()
                    .filter(r -> r.getName().equals(roleName)).findFirst()
                    .ifPresent(r -> actors.put(r.getId(), Actors.of(Data.list(a.users()).stream()
                            .map(d::getKeyForUsername).filter(Objects::nonNull).toList(), Data.list(a.groups())))));
            d.projects.put(p.id(), new ProjectImpl(p.id(), p.key(), p.name(), d.getUserByName(p.lead()),
                    p.anyoneMayBrowse(), p.workflow(), components, versions, actors));
        }

        final IssueStore s = issueStore;
        constants(data.issueTypes(), s.issueTypes, baseUrl);
        constants(data.statuses(), s.statuses, baseUrl);
        constants(data.priorities(), s.priorities, baseUrl);
        constants(data.resolutions(), s.resolutions, baseUrl);
        for (final Data.LinkType t : Data.list(data.linkTypes()))
            s.linkTypes.put(t.id(), new LinkType(t.id(), t.name(), t.outward(), t.inward(), t.style()));

        final Map<String, AbstractCustomFieldType<?, ?>> typesByName = new HashMap<>();
        final Map<String, Data.Field> fieldData = new HashMap<>();
        final AtomicLong optionIds = new AtomicLong(10000);
        final Map<Long, List<Option>> options = new HashMap<>();
        for (final Data.Field f : Data.list(data.customFields())) {
            final AbstractCustomFieldType<?, ?> type = typesByName.computeIfAbsent(f.type(), n -> {
                final AbstractCustomFieldType<?, ?> t = Objects.requireNonNull(FIELD_TYPES.get(n), "custom field type " + n).get();
                customFields.registerCustomFieldType("system:" + n, t);
                return t;
            });
            final List<Project> projects = Data.list(f.projects()).stream().map(d::getProjectObjByKey).toList();
            // Every field from the data file gets no searcher and applies to all issue types,
            // whereas a host field may carry a searcher and be limited to some issue types.
            customFields.fields.put(f.id(), new CustomFieldImpl(f.id(), f.name(), f.description(), type, null, projects, true));
            options.put(f.id(), Data.list(f.options()).stream().map(o -> (Option) new OptionImpl(optionIds.getAndIncrement(), o)).toList());
            fieldData.put(f.name(), f);
        }

        for (final Data.Iss i : Data.list(data.issues())) {
            final ProjectImpl p = (ProjectImpl) d.getProjectObjByKey(i.key().substring(0, i.key().lastIndexOf('-')));
            final Map<Long, Object> values = new ConcurrentHashMap<>();
            if (i.fields() != null) i.fields().forEach((name, raw) -> {
                final Data.Field f = Objects.requireNonNull(fieldData.get(name), "custom field " + name);
                values.put(f.id(), fieldValue(f.type(), raw, options.get(f.id()), p));
            });
            s.issues.put(i.id(), new IssueImpl(i.id(), i.key(), p, byName(s.issueTypes, i.type()), byName(s.statuses, i.status()),
                    byName(s.priorities, i.priority()), byName(s.resolutions, i.resolution()),
                    i.summary(), i.description(), i.environment(),
                    d.getUserByName(i.assignee()), d.getUserByName(i.reporter()), d.getUserByName(i.creator()),
                    time(i.created()), time(i.updated() != null ? i.updated() : i.created()), time(i.due()), time(i.resolved()),
                    versions(p, i.affectsVersions()), versions(p, i.fixVersions()),
                    Data.list(i.components()).stream().map(c -> p.getComponents().stream()
                            .filter(x -> x.getName().equals(c)).findFirst().orElseThrow()).toList(),
                    labels(i.labels()), Objects.requireNonNullElse(i.votes(), 0L), Objects.requireNonNullElse(i.watches(), 0L),
                    i.security(), i.originalEstimate(), i.estimate(), i.timeSpent(),
                    i.parent() == null ? null : Objects.requireNonNull(s.getIssue(i.parent()), "parent " + i.parent()).getId(),
                    values, s));
        }
        for (final Data.Link l : Data.list(data.links()))
            s.links.add(new Link(s.linkTypes.values().stream().filter(t -> t.getName().equals(l.type())).findFirst().orElseThrow(),
                    Objects.requireNonNull(s.getIssue(l.from()), l.from()), Objects.requireNonNull(s.getIssue(l.to()), l.to())));
    }

    private static void constants(final List<Data.Named> named, final Map<String, Constant> into, final String baseUrl) {
        for (final Data.Named c : Data.list(named))
            into.put(c.id(), new Constant(c.id(), c.name(), c.description(), c.icon(),
                    c.icon() == null ? null : baseUrl + c.icon(), c.subtask()));
    }

    private static Constant byName(final Map<String, Constant> constants, final String name) {
        return name == null ? null : constants.values().stream().filter(c -> c.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown " + name));
    }

    private Timestamp time(final String s) {
        if (s == null) return null;
        return Timestamp.from(s.length() == 10 ? LocalDate.parse(s).atStartOfDay(zone).toInstant() : Instant.parse(s));
    }

    private static Collection<Version> versions(final ProjectImpl p, final List<String> names) {
        return Data.list(names).stream().map(n -> (Version) p.versions().stream().filter(v -> v.getName().equals(n))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("version " + n))).toList();
    }

    private static java.util.Set<Label> labels(final List<String> names) {
        final java.util.Set<Label> labels = new LinkedHashSet<>();
        Data.list(names).forEach(n -> labels.add(new LabelImpl(n)));
        return labels;
    }

    /** A stored custom field value in the type its field type gives. */
    private Object fieldValue(final String type, final Object raw, final List<Option> options, final ProjectImpl project) {
        final Function<Object, Option> option = o -> options.stream().filter(x -> x.getValue().equals(o)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("option " + o));
        final List<?> many = raw instanceof List<?> l ? l : List.of(raw);
        return switch (type) {
            case "number" -> ((Number) raw).doubleValue();
            case "date", "datetime" -> time((String) raw);
            case "select" -> option.apply(raw);
            case "multiselect" -> many.stream().map(option).toList();
            case "cascadingselect" -> {
                final Map<String, Option> m = new LinkedHashMap<>();
                m.put(null, option.apply(many.get(0)));
                if (many.size() > 1) m.put("1", option.apply(many.get(1)));
                yield m;
            }
            case "labels" -> labels(many.stream().map(String::valueOf).toList());
            case "user" -> directory.getUserByName((String) raw);
            case "multiuser" -> many.stream().map(n -> (ApplicationUser) directory.getUserByName((String) n)).toList();
            case "multigroup" -> many.stream().map(n -> directory.getGroup((String) n)).toList();
            case "project" -> directory.getProjectObjByKey((String) raw);
            case "version" -> versions(project, many.stream().map(String::valueOf).toList());
            default -> raw;
        };
    }

    /** Each service by each host interface it implements, for the start to register as beans. */
    public Map<Class<?>, Object> beans() {
        final Map<Class<?>, Object> beans = new LinkedHashMap<>();
        for (final Object service : List.of(directory, issueStore, customFields, session, web,
                eventPublisher, pluginSettingsFactory, pluginLicenseManager))
            for (final Class<?> i : service.getClass().getInterfaces()) beans.put(i, service);
        // The I18nHelper and I18nResolver components follow the signed-in user's locale.
        for (final Class<?> i : I18n.class.getInterfaces()) beans.put(i, session.currentUserI18n);
        return beans;
    }

    /** All issues, whoever may see them (for the JQL evaluator, which checks BROWSE_PROJECTS itself). */
    public List<Issue> issues() {
        return issueStore.issues();
    }

    public Directory directory() {
        return directory;
    }

    public IssueStore issueStore() {
        return issueStore;
    }

    public CustomFields customFieldManager() {
        return customFields;
    }

    public Session session() {
        return session;
    }

    public Web web() {
        return web;
    }

    public InMemoryEventPublisher eventPublisher() {
        return eventPublisher;
    }

    public InMemoryPluginLicenseManager pluginLicenseManager() {
        return pluginLicenseManager;
    }

    // What the start calls per request and at start

    public void setLoggedInUser(final ApplicationUser user) {
        session.setLoggedInUser(user);
    }

    public boolean checkPassword(final String name, final String password) {
        return directory.checkPassword(name, password);
    }

    public void setCurrentProject(final ApplicationUser user, final Project project) {
        directory.setCurrentProject(user, project);
    }

    public String xsrfToken(final HttpServletRequest request) {
        return web.generateToken(request);
    }

    public void registerCustomFieldType(final String completeKey, final CustomFieldType type) {
        customFields.registerCustomFieldType(completeKey, type);
    }

    public void registerCustomFieldSearcher(final String completeKey, final CustomFieldSearcher searcher) {
        customFields.registerCustomFieldSearcher(completeKey, searcher);
    }
}
