/*
 * Holds the parameters one function accepts and indexes them twice: by concrete class for reading
 * values back, and by grammar rule class for error reporting. Values from the parse reach each
 * parameter through add.
 */
package vivid.trace.jql.cs.params;

import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

public class Parameters {

	private final Map<Class<?>, Parameter<?>> acceptedParameters;
	private final Map<Class<?>, Parameter<?>> parametersByParserRuleContext;

	public <T extends Parameter<?>> Parameters(T... acceptedParam) {
		List<? extends Parameter<?>> acceptedParameterList = List.of(acceptedParam);
		// Keys are runtime classes, so a lookup must use the exact class; a supertype finds
		// nothing.
		acceptedParameters = acceptedParameterList.toMap(Object::getClass, p -> p);
		parametersByParserRuleContext = acceptedParameterList.toMap(Parameter::associatedParserRuleContext,	p -> p);
	}

	public final <T extends Parameter<?>> Option<T> parameterOfClass(Class<T> type) {
		Option<? extends Parameter<?>> parameter = acceptedParameters.get(type);
		if (parameter.isEmpty()) {
			return Option.none();
		} else {
			return Option.of(type.cast(parameter.get()));
		}
	}

	final Option<Parameter<?>> parameterForParserRuleContext(Class<?> type) {
		return parametersByParserRuleContext.get(type);
	}

	/**
	 * A value for a parameter type that was not accepted is discarded silently.
	 */
	final <V, T extends Parameter<V>> void add(Class<T> type, V parameterValue) {
		Option<T> parameter = parameterOfClass(type);
		if (parameter.isDefined()) {
			parameter.get().addParameterValue(parameterValue);
		}
	}

}
