/*
 * Gathers issue arguments as raw strings during the parameter walk and turns them into issues when
 * validate is called. hasValues lets a caller tell whether the argument was given at all before
 * validating. Validate resolves each string through Jira.issueForArg with the factory's JQL issue
 * support, and gathers any it cannot resolve into a single not-found message.
 */
package vivid.trace.jql.cs.params;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.lib.I18n;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE1JqlFunctionParameterValuesNotFound;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

/**
 * Collects the issue keys or ids given to a function.
 */
public class IssuesParameter implements Parameter<String> {

	private static final String ISSUE_PARAMETER_NAME = "issue";
	private static final String ISSUE_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.issue.usage";

	/**
	 * Raw issue arguments in parse order, with duplicates kept.
	 */
	private final List<String> issues = new ArrayList<>();

	@Override
	public void addParameterValue(String value) {
		issues.add(value);
	}

	@Override
	public Class<? extends ParserRuleContext> associatedParserRuleContext() {
		return CsJqlFnsParameterParser.ComponentIssueParameterContext.class;
	}

	@Override
	public String name() {
		return ISSUE_PARAMETER_NAME;
	}

	@Override
	public String usageI18nKey() {
		return ISSUE_PARAMETER_USAGE_I18N_KEY;
	}

	public boolean hasValues() {
		return !issues.isEmpty();
	}

	/**
	 * Without a searcher the issues are looked up regardless of permissions. Issues not found are
	 * reported together in one message and left out.
	 */
	public Collection<Issue> validate(Option<ApplicationUser> searcher, Option<MessageSet> messageSetOption, String functionName, Factory factory) {
		final Collection<Issue> found = new ArrayList<>();
		final Collection<String> unknowns = new ArrayList<>();
		for (String i : issues) {
			// With no searcher, null goes in as the user and the flag is true; with a searcher,
			// the user goes in and the flag is false.
			final Issue issue = Jira.issueForArg(i, searcher.getOrNull(), searcher.isEmpty(), factory.jqlIssueSupport);
			if (issue != null) found.add(issue); else unknowns.add(i);
		}
		// Unknowns keep the argument text exactly as collected, so the message shows what was
		// given rather than a looked-up key.
		if (!unknowns.isEmpty()) {
			MessageSet.addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(factory.i18nResolverAdapterOption, functionName, I18n.getText(factory.i18nResolverAdapterOption, "vivid.trace.phrase.issues"), unknowns));
		}
		return found;
	}

}
