// Host stand-in: the JQL search: reads JQL text, checks it and finds the issues it selects.
package vivid.stubs.jql;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JqlSearch implements SearchService, JqlQueryParser {
    private static final Pattern CUSTOM_FIELD_ID = Pattern.compile("(?i)cf\\[(\\d+)]|customfield_(\\d+)");
    private static final Pattern RELATIVE_DATE = Pattern.compile("([-+]?)(\\d+)([wdhm])");
    private static final Set<String> KEYWORDS = Set.of("and", "or", "not", "in", "is", "empty", "null", "order", "by");
    private static final Set<String> BUILT_IN_FUNCTIONS = Set.of("currentuser", "issuehistory");
    private static final Map<String, Function<Issue, Object>> FIELDS = Map.ofEntries(
            Map.entry("key", i -> i), Map.entry("issuekey", i -> i), Map.entry("issue", i -> i), Map.entry("id", i -> i),
            Map.entry("project", Issue::getProjectObject), Map.entry("issuetype", Issue::getIssueType),
            Map.entry("type", Issue::getIssueType), Map.entry("status", Issue::getStatus),
            Map.entry("priority", Issue::getPriority), Map.entry("resolution", Issue::getResolution),
            Map.entry("assignee", Issue::getAssignee), Map.entry("reporter", Issue::getReporter),
            Map.entry("creator", Issue::getCreator), Map.entry("summary", Issue::getSummary),
            Map.entry("description", Issue::getDescription), Map.entry("environment", Issue::getEnvironment),
            Map.entry("labels", Issue::getLabels), Map.entry("created", Issue::getCreated),
            Map.entry("updated", Issue::getUpdated), Map.entry("duedate", Issue::getDueDate), Map.entry("due", Issue::getDueDate),
            Map.entry("resolved", Issue::getResolutionDate), Map.entry("resolutiondate", Issue::getResolutionDate),
            Map.entry("component", Issue::getComponents), Map.entry("fixversion", Issue::getFixVersions),
            Map.entry("affectedversion", Issue::getAffectedVersions), Map.entry("parent", Issue::getParentObject));
    private static final Set<String> DATE_FIELDS = Set.of("created", "updated", "duedate", "due", "resolved", "resolutiondate");

    private final Supplier<Collection<Issue>> issues;
    private final PermissionManager permissionManager;
    private final CustomFieldManager customFieldManager;
    private final ProjectManager projectManager;
    private final Function<String, JqlFunction> functions;

    public JqlSearch(Supplier<Collection<Issue>> issues, PermissionManager permissionManager, CustomFieldManager customFieldManager,
                     ProjectManager projectManager, Function<String, JqlFunction> functions) {
        this.issues = issues;
        this.permissionManager = permissionManager;
        this.customFieldManager = customFieldManager;
        this.projectManager = projectManager;
        this.functions = functions;
    }

    // ---- SearchService and JqlQueryParser ------------------------------------------------------------------

    @Override
    public Query parseQuery(String jqlQuery) throws JqlParseException {
        return new Parser(jqlQuery == null ? "" : jqlQuery).query();
    }

    /** Syntax, field names and function names; the functions' own checks come with validateQuery. */
    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        MessageSet errors = new MessageSetImpl();
        try {
            Query parsed = parseQuery(query);
            compile(parsed, searcher, errors, Level.NAMES);
            return new ParseResult(parsed, errors);
        } catch (JqlParseException e) {
            errors.addErrorMessage(e.getMessage());
            return new ParseResult(null, errors);
        }
    }

    @Override
    public MessageSet validateQuery(ApplicationUser searcher, Query query) {
        MessageSet messages = new MessageSetImpl();
        compile(query, searcher, messages, Level.VALIDATE);
        return messages;
    }

    @Override
    public Query sanitiseSearchQuery(ApplicationUser searcher, Query query) {
        // Returns the query unchanged; Jira's sanitising replaces values the searcher may not see,
        // such as the names of projects they cannot browse.
        return query;
    }

    @Override
    public String getJqlString(Query query) {
        return query.getQueryString() != null ? query.getQueryString()
                : query.getWhereClause() == null ? "" : query.getWhereClause().toString();
    }

    /** Validates as validateQuery does (errors throw), then runs the functions and filters the browsable issues. */
    @Override
    public SearchResults<Issue> search(ApplicationUser searcher, Query query, PagerFilter<?> pager) throws SearchException {
        MessageSet messages = new MessageSetImpl();
        Predicate<Issue> where = compile(query, searcher, messages, Level.SEARCH);
        if (messages.hasAnyErrors()) {
            throw new SearchException(String.join(" ", messages.getErrorMessages()));
        }
        Comparator<Issue> order = Comparator.comparing(Issue::getId);
        List<Order> orderBy = query instanceof ParsedQuery ? ((ParsedQuery) query).orderBy : List.of();
        for (int i = orderBy.size() - 1; i >= 0; i--) {
            Function<Issue, List<Object>> field = field(orderBy.get(i).field());
            Comparator<Issue> c = (a, b) -> compareForOrder(field.apply(a), field.apply(b));
            order = (orderBy.get(i).descending() ? c.reversed() : c).thenComparing(order);
        }
        List<Issue> results = issues.get().stream()
                .filter(i -> permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, i, searcher))
                .filter(where).sorted(order).collect(Collectors.toList());
        int from = Math.min(Math.max(pager.getStart(), 0), results.size());
        int to = pager.getMax() < 0 ? results.size() : Math.min(results.size(), from + pager.getMax());
        return new SearchResults<>(new ArrayList<>(results.subList(from, to)));
    }

    // ---- The query: clauses beyond a terminal clause, and the operands of lists and EMPTY ------------------

    record Order(String field, boolean descending) {
    }

    /** A parsed query with its ORDER BY. */
    static final class ParsedQuery extends QueryImpl {
        final List<Order> orderBy;

        ParsedQuery(Clause whereClause, String queryString, List<Order> orderBy) {
            super(whereClause, queryString);
            this.orderBy = orderBy;
        }
    }

    record Junction(String name, List<Clause> clauses) implements Clause {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return clauses.stream().map(c -> c instanceof Junction ? "(" + c + ")" : c.toString())
                    .collect(Collectors.joining(" " + name + " "));
        }
    }

    record Not(Clause clause) implements Clause {
        @Override
        public String getName() {
            return "NOT";
        }

        @Override
        public String toString() {
            return "NOT (" + clause + ")";
        }
    }

    record ListOperand(List<Operand> values) implements Operand {
        @Override
        public String getName() {
            return "MultiValueOperand";
        }

        @Override
        public String getDisplayString() {
            return values.stream().map(Operand::getDisplayString).collect(Collectors.joining(", ", "(", ")"));
        }
    }

    record EmptyOperand() implements Operand {
        @Override
        public String getName() {
            return "EMPTY";
        }

        @Override
        public String getDisplayString() {
            return "EMPTY";
        }
    }

    // ---- Parser: recursive descent over tokens ---------------------------------------------------------------

    /** kind: w (unquoted word), s (quoted string), o (operator), ( ) , and $ (end). */
    private record Token(char kind, String text, int at) {
        boolean is(String keyword) {
            return kind == 'w' && text.equalsIgnoreCase(keyword);
        }
    }

    private static final class Parser {
        private final String jql;
        private final List<Token> tokens = new ArrayList<>();
        private int next;

        Parser(String jql) throws JqlParseException {
            this.jql = jql;
            int i = 0;
            while (i < jql.length()) {
                char c = jql.charAt(i);
                int start = i;
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"' || c == '\'') {
                    StringBuilder sb = new StringBuilder();
                    for (i++; i < jql.length() && jql.charAt(i) != c; i++) {
                        if (jql.charAt(i) == '\\' && i + 1 < jql.length()) {
                            char e = jql.charAt(++i);
                            sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                        } else {
                            sb.append(jql.charAt(i));
                        }
                    }
                    if (i++ >= jql.length()) {
                        throw error("The string starting here has no closing quote " + c, start);
                    }
                    tokens.add(new Token('s', sb.toString(), start));
                } else if ("(),".indexOf(c) >= 0) {
                    tokens.add(new Token(c, String.valueOf(c), i++));
                } else if ("=!<>~".indexOf(c) >= 0) {
                    String op = Stream.of("!=", "!~", "<=", ">=").anyMatch(o -> jql.startsWith(o, start)) ? jql.substring(i, i + 2) : "" + c;
                    if (op.equals("!")) {
                        throw error("Expecting '!=' or '!~' but got '!'", start);
                    }
                    tokens.add(new Token('o', op, start));
                    i += op.length();
                } else {
                    while (i < jql.length() && !Character.isWhitespace(jql.charAt(i)) && "\"'(),=!<>~".indexOf(jql.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(new Token('w', jql.substring(start, i), start));
                }
            }
            tokens.add(new Token('$', "", jql.length()));
        }

        private JqlParseException error(String what, int at) {
            String before = jql.substring(0, Math.min(at, jql.length()));
            int line = (int) before.chars().filter(ch -> ch == '\n').count() + 1;
            int column = at - before.lastIndexOf('\n');
            return new JqlParseException("Error in the JQL Query: " + what + ". (line " + line + ", character " + column + ")");
        }

        private JqlParseException expecting(String what) {
            Token t = tokens.get(next);
            return error("Expecting " + what + " but got " + (t.kind == '$' ? "the end of the query" : "'" + t.text + "'"), t.at);
        }

        private Token peek() {
            return tokens.get(next);
        }

        private Token take() {
            return tokens.get(next++);
        }

        private boolean accept(String keyword) {
            if (peek().is(keyword) || "(),".indexOf(peek().kind) >= 0 && peek().text.equals(keyword)) {
                next++;
                return true;
            }
            return false;
        }

        Query query() throws JqlParseException {
            Clause where = peek().kind == '$' || peek().is("order") ? null : or();
            List<Order> orderBy = new ArrayList<>();
            if (accept("order")) {
                if (!accept("by")) {
                    throw expecting("'by'");
                }
                do {
                    String field = name("a field name");
                    boolean descending = accept("desc");
                    if (!descending) {
                        accept("asc");
                    }
                    orderBy.add(new Order(field, descending));
                } while (accept(","));
            }
            if (peek().kind != '$') {
                throw expecting(where == null ? "a field name" : "AND, OR or ORDER BY");
            }
            return new ParsedQuery(where, jql.trim(), orderBy);
        }

        private Clause or() throws JqlParseException {
            List<Clause> clauses = new ArrayList<>(List.of(and()));
            while (accept("or")) {
                clauses.add(and());
            }
            return clauses.size() == 1 ? clauses.get(0) : new Junction("OR", clauses);
        }

        private Clause and() throws JqlParseException {
            List<Clause> clauses = new ArrayList<>(List.of(not()));
            while (accept("and")) {
                clauses.add(not());
            }
            return clauses.size() == 1 ? clauses.get(0) : new Junction("AND", clauses);
        }

        private Clause not() throws JqlParseException {
            if (accept("not")) {
                return new Not(not());
            }
            if (accept("(")) {
                Clause clause = or();
                if (!accept(")")) {
                    throw expecting("')'");
                }
                return clause;
            }
            String field = name("a field name");
            String operator;
            if (peek().kind == 'o') {
                operator = take().text;
            } else if (accept("in")) {
                operator = "in";
            } else if (accept("not")) {
                if (!accept("in")) {
                    throw expecting("'in'");
                }
                operator = "not in";
            } else if (accept("is")) {
                operator = accept("not") ? "is not" : "is";
                if (!(peek().is("empty") || peek().is("null"))) {
                    throw expecting("EMPTY or NULL");
                }
            } else {
                // Jira's history operators WAS and CHANGED are not parsed, so a clause using them
                // fails here with "Expecting an operator".
                throw expecting("an operator");
            }
            Operand operand = operand(operator.endsWith("in"));
            return new TerminalClauseImpl(field, operator, operand);
        }

        private String name(String what) throws JqlParseException {
            Token t = peek();
            if (t.kind == 's' || t.kind == 'w' && !KEYWORDS.contains(t.text.toLowerCase(Locale.ROOT))) {
                return take().text;
            }
            throw expecting(what);
        }

        private Operand operand(boolean list) throws JqlParseException {
            if (accept("empty") || accept("null")) {
                return new EmptyOperand();
            }
            if (list && accept("(")) {
                List<Operand> values = new ArrayList<>();
                do {
                    values.add(operand(false));
                } while (accept(","));
                if (!accept(")")) {
                    throw expecting("',' or ')'");
                }
                return new ListOperand(values);
            }
            Token t = peek();
            if (t.kind == 'w' && tokens.get(next + 1).kind == '(') {
                next += 2;
                List<String> args = new ArrayList<>();
                while (!accept(")")) {
                    if (!args.isEmpty() && !accept(",")) {
                        throw expecting("',' or ')'");
                    }
                    if (peek().kind != 's' && peek().kind != 'w') {
                        throw expecting("a function argument");
                    }
                    args.add(take().text);
                }
                return new FunctionOperand(t.text, args);
            }
            if (list) {
                throw expecting("a list of values or a function");
            }
            if (t.kind == 's' || t.kind == 'w' && !KEYWORDS.contains(t.text.toLowerCase(Locale.ROOT))) {
                next++;
                if (t.kind == 'w' && t.text.matches("-?\\d{1,18}")) {
                    return new SingleValueOperand(Long.parseLong(t.text));
                }
                return new SingleValueOperand(t.text);
            }
            throw expecting("a value, a list of values or a function");
        }
    }

    // ---- Evaluation ------------------------------------------------------------------------------------------

    private enum Level { NAMES, VALIDATE, SEARCH }

    /** Checks the query to the given level, adding messages, and gives the test of an issue. */
    private Predicate<Issue> compile(Query query, ApplicationUser user, MessageSet messages, Level level) {
        if (query instanceof ParsedQuery) {
            for (Order order : ((ParsedQuery) query).orderBy) {
                if (field(order.field()) == null) {
                    messages.addErrorMessage("Not able to sort using field '" + order.field() + "'.");
                }
            }
        }
        return query.getWhereClause() == null ? i -> true : compile(query.getWhereClause(), user, messages, level);
    }

    private Predicate<Issue> compile(Clause clause, ApplicationUser user, MessageSet messages, Level level) {
        if (clause instanceof Not) {
            return compile(((Not) clause).clause(), user, messages, level).negate();
        }
        if (clause instanceof Junction) {
            Predicate<Issue> p = null;
            for (Clause c : ((Junction) clause).clauses()) {
                Predicate<Issue> q = compile(c, user, messages, level);
                p = p == null ? q : clause.getName().equals("AND") ? p.and(q) : p.or(q);
            }
            return p;
        }
        TerminalClause terminal = (TerminalClause) clause;
        String name = terminal.getName().toLowerCase(Locale.ROOT);
        Function<Issue, List<Object>> field = field(terminal.getName());
        if (field == null) {
            messages.addErrorMessage("Field '" + terminal.getName() + "' does not exist or you do not have permission to view it.");
        }
        List<Object> literals = new ArrayList<>();
        literals(terminal.getOperand(), terminal, user, messages, level, literals);
        for (int i = 0; i < literals.size(); i++) {
            Object l = literals.get(i);
            if (name.equals("resolution") && "unresolved".equalsIgnoreCase(String.valueOf(l))) {
                literals.set(i, null);
            } else if (DATE_FIELDS.contains(name) && l instanceof String) {
                Long millis = millis((String) l);
                if (millis == null) {
                    messages.addErrorMessage("Date value '" + l + "' for field '" + terminal.getName() + "' is invalid. Valid formats"
                            + " include: 'yyyy/MM/dd HH:mm', 'yyyy-MM-dd HH:mm', 'yyyy/MM/dd', 'yyyy-MM-dd', or a period such as '-5d'.");
                }
                literals.set(i, millis);
            } else if (name.equals("project") && l != null && level != Level.NAMES
                    && projectManager.getProjectObjects().stream().noneMatch(p -> equal(p, l))) {
                messages.addErrorMessage("The value '" + l + "' does not exist for the field '" + terminal.getName() + "'.");
            }
        }
        if (field == null || messages.hasAnyErrors()) {
            return i -> false;
        }
        // Any operator is applied to any field here, while Jira rejects some pairs, such as '=' on
        // summary or description, which it searches only with '~'.
        String op = terminal.getOperator();
        return issue -> {
            List<Object> values = field.apply(issue);
            switch (op) {
                case "=": case "in": case "is":
                    return literals.stream().anyMatch(l -> l == null ? values.isEmpty() : values.stream().anyMatch(v -> equal(v, l)));
                case "!=": case "not in":
                    return !values.isEmpty() && values.stream().noneMatch(v -> literals.stream().anyMatch(l -> l != null && equal(v, l)));
                case "is not":
                    return !values.isEmpty();
                case "~": case "!~":
                    // '~' is a plain case-insensitive substring test with asterisks dropped, while
                    // Jira matches text through its search index by whole words, with stemming and
                    // wildcards.
                    boolean contains = values.stream().anyMatch(v -> literals.stream().anyMatch(l -> l != null && names(v).stream()
                            .anyMatch(n -> n.toLowerCase(Locale.ROOT).contains(l.toString().replace("*", "").toLowerCase(Locale.ROOT)))));
                    return op.equals("~") ? contains : !values.isEmpty() && !contains;
                default:
                    return values.stream().anyMatch(v -> literals.stream().anyMatch(l -> {
                        Integer c = l == null ? null : compare(v, l);
                        return c != null && ((op.startsWith(">") ? c > 0 : c < 0) || op.endsWith("=") && c == 0);
                    }));
            }
        };
    }

    /** The values of an operand: Long, String or null for EMPTY; functions are checked, then run when searching. */
    private void literals(Operand operand, TerminalClause clause, ApplicationUser user, MessageSet messages, Level level, List<Object> out) {
        if (operand instanceof SingleValueOperand) {
            SingleValueOperand single = (SingleValueOperand) operand;
            out.add(single.getLongValue() != null ? single.getLongValue() : single.getStringValue());
        } else if (operand instanceof ListOperand) {
            for (Operand o : ((ListOperand) operand).values()) {
                literals(o, clause, user, messages, level, out);
            }
        } else if (operand instanceof FunctionOperand) {
            FunctionOperand fn = (FunctionOperand) operand;
            String name = fn.getName().toLowerCase(Locale.ROOT);
            JqlFunction function = BUILT_IN_FUNCTIONS.contains(name) || functions == null ? null : functions.apply(fn.getName());
            if (!BUILT_IN_FUNCTIONS.contains(name) && function == null) {
                messages.addErrorMessage("Unable to find JQL function '" + fn.getDisplayString() + "'.");
            } else if (name.equals("currentuser")) {
                if (user != null) {
                    out.add(user.getName());
                }
            } else if (function != null && level != Level.NAMES) {
                if (fn.getArgs().size() < function.getMinimumNumberOfExpectedArguments()) {
                    messages.addErrorMessage("Function '" + fn.getName() + "' expected at least "
                            + function.getMinimumNumberOfExpectedArguments() + " argument(s) but got " + fn.getArgs().size() + ".");
                    return;
                }
                MessageSet result = function.validate(user, fn, clause);
                if (result != null) {
                    result.getErrorMessages().forEach(messages::addErrorMessage);
                    result.getWarningMessages().forEach(messages::addWarningMessage);
                }
                if (level == Level.SEARCH && !messages.hasAnyErrors()) {
                    List<QueryLiteral> values = function.getValues(new QueryCreationContext(user), fn, clause);
                    for (QueryLiteral l : values == null ? List.<QueryLiteral>of() : values) {
                        out.add(l.isEmpty() ? null : l.asObject());
                    }
                }
            }
            // issueHistory(): this host keeps no history of viewed issues, so it yields no values.
        } else {
            out.add(null);
        }
    }

    /** The values of a field of an issue (never null, no null elements), or null for an unknown field. */
    private Function<Issue, List<Object>> field(String name) {
        Function<Issue, Object> system = FIELDS.get(name.toLowerCase(Locale.ROOT));
        CustomField customField = system != null ? null : customField(name);
        if (system == null && customField == null) {
            return null;
        }
        return issue -> {
            Object value = system != null ? system.apply(issue) : issue.getCustomFieldValue(customField);
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                ((Collection<?>) value).stream().filter(Objects::nonNull).forEach(values::add);
            } else if (value != null && !"".equals(value)) {
                values.add(value);
            }
            return values;
        };
    }

    private CustomField customField(String name) {
        Matcher m = CUSTOM_FIELD_ID.matcher(name);
        if (m.matches()) {
            return customFieldManager.getCustomFieldObject(Long.valueOf(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        return customFieldManager.getCustomFieldObjects().stream()
                .filter(cf -> name.equalsIgnoreCase(cf.getName())).findFirst().orElse(null);
    }

    private static Long id(Object v) {
        String id = v instanceof Issue ? String.valueOf(((Issue) v).getId())
                : v instanceof Project ? String.valueOf(((Project) v).getId())
                : v instanceof ProjectComponent ? String.valueOf(((ProjectComponent) v).getId())
                : v instanceof Version ? String.valueOf(((Version) v).getId())
                : v instanceof IssueType ? ((IssueType) v).getId()
                : v instanceof Status ? ((Status) v).getId()
                : v instanceof Priority ? ((Priority) v).getId()
                : v instanceof Resolution ? ((Resolution) v).getId() : null;
        return id != null && id.matches("-?\\d{1,18}") ? Long.valueOf(id) : null;
    }

    private static List<String> names(Object v) {
        return v instanceof Issue ? List.of(((Issue) v).getKey())
                : v instanceof Project ? List.of(((Project) v).getKey(), ((Project) v).getName())
                : v instanceof ProjectComponent ? List.of(((ProjectComponent) v).getName())
                : v instanceof Version ? List.of(((Version) v).getName())
                : v instanceof IssueType ? List.of(((IssueType) v).getName())
                : v instanceof Status ? List.of(((Status) v).getName())
                : v instanceof Priority ? List.of(((Priority) v).getName())
                : v instanceof Resolution ? List.of(((Resolution) v).getName())
                : v instanceof ApplicationUser ? List.of(((ApplicationUser) v).getName(), ((ApplicationUser) v).getKey())
                : v instanceof Label ? List.of(((Label) v).getLabel())
                : List.of(String.valueOf(v));
    }

    private static boolean equal(Object v, Object literal) {
        Integer c = v instanceof Number || v instanceof Date ? compare(v, literal) : null;
        if (c != null) {
            return c == 0;
        }
        Long id = id(v);
        return id != null && String.valueOf(id).equals(literal.toString())
                || names(v).stream().anyMatch(n -> n != null && n.equalsIgnoreCase(literal.toString()));
    }

    /** Compares a value with a literal: dates, numbers, issue keys within a project, else text; null if they don't compare. */
    private static Integer compare(Object v, Object literal) {
        if (v instanceof Date) {
            return literal instanceof Long ? Long.compare(((Date) v).getTime(), (Long) literal) : null;
        }
        if (v instanceof Number) {
            BigDecimal n = number(literal.toString());
            return n == null ? null : new BigDecimal(v.toString()).compareTo(n);
        }
        if (v instanceof Issue) {
            if (literal instanceof Long) {
                return ((Issue) v).getId().compareTo((Long) literal);
            }
            String key = ((Issue) v).getKey(), other = literal.toString();
            int dash = key.lastIndexOf('-'), otherDash = other.lastIndexOf('-');
            if (otherDash < 0 || !key.substring(0, dash).equalsIgnoreCase(other.substring(0, otherDash))) {
                return null;
            }
            BigDecimal number = number(other.substring(otherDash + 1));
            return number == null ? null : new BigDecimal(key.substring(dash + 1)).compareTo(number);
        }
        return names(v).get(0).compareToIgnoreCase(literal.toString());
    }

    private static int compareForOrder(List<Object> a, List<Object> b) {
        if (a.isEmpty() || b.isEmpty()) {
            return Boolean.compare(a.isEmpty(), b.isEmpty());
        }
        Object x = a.get(0), y = b.get(0);
        if (x instanceof Issue && y instanceof Issue) {
            String k = ((Issue) x).getKey(), l = ((Issue) y).getKey();
            int c = k.substring(0, k.lastIndexOf('-')).compareTo(l.substring(0, l.lastIndexOf('-')));
            return c != 0 ? c : Long.compare(Long.parseLong(k.substring(k.lastIndexOf('-') + 1)), Long.parseLong(l.substring(l.lastIndexOf('-') + 1)));
        }
        if (x instanceof Date && y instanceof Date) {
            return ((Date) x).compareTo((Date) y);
        }
        if (x instanceof Number && y instanceof Number) {
            return new BigDecimal(x.toString()).compareTo(new BigDecimal(y.toString()));
        }
        return names(x).get(0).compareToIgnoreCase(names(y).get(0));
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A date literal as epoch milliseconds: a period from now such as -1w, -3d, -2h or -10m, or a date (and time). */
    private static Long millis(String s) {
        Matcher m = RELATIVE_DATE.matcher(s.trim());
        if (m.matches()) {
            long minutes = Long.parseLong(m.group(2)) * Map.of("w", 7 * 24 * 60L, "d", 24 * 60L, "h", 60L, "m", 1L).get(m.group(3));
            return System.currentTimeMillis() + (m.group(1).equals("-") ? -minutes : minutes) * 60_000L;
        }
        String normal = s.trim().replace('/', '-');
        try {
            LocalDateTime t = normal.length() > 10 ? LocalDateTime.parse(normal, DateTimeFormatter.ofPattern("yyyy-M-d H:mm"))
                    : LocalDate.parse(normal, DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay();
            // Dates without a zone are read in the JVM's default zone, whereas Jira reads them in
            // the searcher's time zone.
            return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
