/*
 * Gathers component-lead arguments as raw strings while the parameter tree is walked, then
 * resolves them to users when validate is called. Values arrive through addParameterValue in parse
 * order, and duplicates are kept. Validate unquotes each value before the lookup and reports the
 * unresolved ones through the optional message set.
 */
package vivid.trace.jql.cs.params;

import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE1JqlFunctionParameterValuesNotFound;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

/**
 * Collects the user keys or names of the component leads given to a function.
 */
public class ComponentLeadParameter implements Parameter<String> {

	private static final String COMPONENT_LEAD_PARAMETER_NAME = "lead";
	private static final String COMPONENT_LEAD_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.component-lead.usage";

	/**
	 * Holds the raw argument texts, possibly quoted, in the order the walk added them. The list is
	 * never cleared here, so a second parse appends to it.
	 */
	private final List<String> leads = new ArrayList<>();

	@Override
	public void addParameterValue(String value) {
		leads.add(value);
	}

	@Override
	public Class<? extends ParserRuleContext> associatedParserRuleContext() {
		return CsJqlFnsParameterParser.ComponentLeadParameterContext.class;
	}

	@Override
	public String name() {
		return COMPONENT_LEAD_PARAMETER_NAME;
	}

	@Override
	public String usageI18nKey() {
		return COMPONENT_LEAD_PARAMETER_USAGE_I18N_KEY;
	}

	/**
	 * Users not found are reported together in one message and left out.
	 */
	public Collection<ApplicationUser> validate(Option<MessageSet> messageSetOption, String functionName, Factory factory) {
		final Collection<ApplicationUser> found = new ArrayList<>();
		final Collection<String> unknowns = new ArrayList<>();
		for (String l : leads) {
			// The value is unquoted only for the lookup; the raw, still-quoted text is what goes
			// into the unknowns list.
			final Option<ApplicationUser> user = Jira.getUser(factory, Strings.unquoted(l));
			if (user.isDefined()) found.add(user.get()); else unknowns.add(l);
		}
		// One message is added no matter how many leads are unknown, and it names them all
		// together with the translated phrase for users.
		if (!unknowns.isEmpty()) {
			MessageSet.addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(factory.i18nResolverAdapterOption, functionName, I18n.getText(factory.i18nResolverAdapterOption, "vivid.trace.phrase.users"), unknowns));
		}
		return found;
	}

}
