/*
 * Gathers the component statuses parsed for a function's status parameter into an enum set. A
 * status given twice is held once, and the set iterates in declaration order: ACTIVE, ARCHIVED,
 * DELETED.
 */
package vivid.trace.jql.cs.params;

import java.util.EnumSet;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

/**
 * Collects the component statuses named in a function's status parameter.
 */
public class ComponentStatusParameter implements Parameter<ComponentStatusParameter.ComponentStatus> {

	public enum ComponentStatus { ACTIVE, ARCHIVED, DELETED }

	private static final String COMPONENT_STATUS_PARAMETER_NAME = "status";
	private static final String COMPONENT_STATUS_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.component-status.usage";

	/**
	 * Starts empty. Validate returns this same set, so any change a caller makes to the result
	 * changes the parameter's own state.
	 */
	private final EnumSet<ComponentStatus> componentStatus = EnumSet.noneOf(ComponentStatus.class);

	@Override
	public void addParameterValue(ComponentStatus value) {
		componentStatus.add(value);
	}

	@Override
	public Class<? extends ParserRuleContext> associatedParserRuleContext() {
		return CsJqlFnsParameterParser.ComponentStatusParameterContext.class;
	}

	@Override
	public String name() {
		return COMPONENT_STATUS_PARAMETER_NAME;
	}

	@Override
	public String usageI18nKey() {
		return COMPONENT_STATUS_PARAMETER_USAGE_I18N_KEY;
	}

	/**
	 * Returns the collected set itself, which is empty when no status was parsed.
	 */
	public Set<ComponentStatus> validate() {
		return componentStatus;
	}

}
