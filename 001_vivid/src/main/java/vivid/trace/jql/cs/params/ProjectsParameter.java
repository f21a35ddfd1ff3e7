package vivid.trace.jql.cs.params;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

/**
 * Collects the project keys or names (quoted when they hold spaces) given to a function.
 */
public class ProjectsParameter implements Parameter<String> {

	private static final String PROJECT_PARAMETER_NAME = "project";
	private static final String PROJECT_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.project.usage";

	private final List<String> projects = new ArrayList<>();

	@Override
	public void addParameterValue(String value) {
		projects.add(value);
	}

	@Override
	public Class<? extends ParserRuleContext> associatedParserRuleContext() {
		return CsJqlFnsParameterParser.ComponentProjectParameterContext.class;
	}

	@Override
	public String name() {
		return PROJECT_PARAMETER_NAME;
	}

	@Override
	public String usageI18nKey() {
		return PROJECT_PARAMETER_USAGE_I18N_KEY;
	}

	public boolean hasValues() {
		return !projects.isEmpty();
	}

	/**
	 * Without a searcher the projects are looked up regardless of permissions. A project not found,
	 * or not browsable by the searcher, is reported and left out.
	 */
	public Collection<Project> validate(Option<ApplicationUser> searcher, Option<MessageSet> messageSetOption, String functionName, Factory factory) {
		final Collection<Project> found = new ArrayList<>();
		for (String p : projects) {
			final Either<MessageSet, Project> project = Jira.getProject(factory, Strings.unquoted(p), searcher);
			if (project.isRight()) {
				found.add(project.get());
			} else if (messageSetOption.isDefined()) {
				messageSetOption.get().addAll(project.getLeft());
			}
		}
		return found;
	}

}
