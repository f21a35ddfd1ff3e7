package vivid.trace.jql.cs.params;

import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

public class Parameters {

	private final Map<Class<?>, Parameter<?>> acceptedParameters;
	private final Map<Class<?>, Parameter<?>> parserRuleContexts;

	public <T extends Parameter<?>> Parameters(T... acceptedParam) {
		List<? extends Parameter<?>> ap = List.of(acceptedParam);
		// Keyed by runtime class, so only one parameter per class is kept.
		acceptedParameters = ap.toMap(Object::getClass, p -> p);
		// Lookup matches the exact context class, not subclasses.
		parserRuleContexts = ap.toMap(Parameter::associatedParserRuleContext,	p -> p);
	}

	public final <T extends Parameter<?>> Option<T> parameterOfClass(Class<T> type) {
		Option<? extends Parameter<?>> parameters = acceptedParameters.get(type);
		if (parameters.isEmpty()) {
			return Option.none();
		} else {
			return Option.of(type.cast(parameters.get()));
		}
	}

	final Option<Parameter<?>> parameterForParserRuleContext(Class<?> type) {
		return parserRuleContexts.get(type);
	}

	/**
	 * Values for a parameter type the function did not accept are ignored.
	 */
	final <V, T extends Parameter<V>> void add(Class<T> type, V parameterValue) {
		Option<T> op = parameterOfClass(type);
		if (op.isDefined()) {
			op.get().addParameterValue(parameterValue);
		}
	}

}
