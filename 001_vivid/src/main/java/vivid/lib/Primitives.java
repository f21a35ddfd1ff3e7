package vivid.lib;

import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.ws.rs.core.Response;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vivid.lib.messages.Message;
import vivid.lib.messages.VTE27MalformedRequest;

public class Primitives {

  public static final String TRUE_VALUE = "true";
  public static final String FALSE_VALUE = "false";

  private Primitives() {}

  /**
   * Wraps Integer.valueOf to return Option[Integer].  If given string doesn't contain anything parsable as an
   * integer, an integer value will not be supplied.
   */
  public static Option<Integer> asInteger(final String s) {
    // A null string also lands in the catch, so it yields none.
    try {
      return Option.of(Integer.valueOf(s));
    }
    catch (final NumberFormatException e) {
      return Option.none();
    }
  }

  public static Either<Message, Integer> asIntegerOrMessage(final String parameterName, final Object parameterValue,
                                                            final Option<I18n.ResolverAdapter> i18nResolverAdapterOptional) {
    // Values that are not strings, such as an Integer, count as unparsable.
    final Option<Integer> maybeId = (parameterValue instanceof String) ? asInteger((String) parameterValue) : Option.none();
    if (!maybeId.isDefined()) {
      return Either.left(VTE27MalformedRequest.message(i18nResolverAdapterOptional, "Could not interpret "+ parameterName +" parameter value ``"+ parameterValue +"'' as an integer."));
    }
    return Either.right(maybeId.get());
  }

  public static <T, R> Either<R, T> asTOrResponse(final ResponseAdapter<R> responseAdapter,
                                                  final Either<Message, T> asTOrMessage) {
    // A message on the left becomes a 400 Bad Request response through the adapter; a right value
    // passes through unchanged.
    if (asTOrMessage.isLeft()) return Either.left(responseAdapter.responseWithMessage(Response.Status.BAD_REQUEST, asTOrMessage.getLeft()));
    return Either.right(asTOrMessage.get());
  }

  /**
   * Yields the parameter value as a non-empty string, or a malformed-request message if the value
   * is not a string or is blank.
   */
  public static Either<Message, String> asNonEmptyStringOrMessage(final String parameterKey, final Object parameterValue,
                                                                  final Option<I18n.ResolverAdapter> i18nResolverAdapterOptional) {
    if ((parameterValue instanceof String) && (!Strings.isBlank((String) parameterValue))) {
      return Either.right((String) parameterValue);
    }
    return Either.left(VTE27MalformedRequest.message(i18nResolverAdapterOptional, "Could not interpret "+ parameterKey +" parameter value ``"+ parameterValue +"'' as a non-empty string."));
  }

  /**
   * Wraps Long.valueOf to return null if the given string doesn't contain anything parsable as a long.
   */
  public static Long asLong(final String s) {
    // A null string also lands in the catch and yields null.
    try {
      return Long.valueOf(s);
    }
    catch (final NumberFormatException e) {
      return null;
    }
  }

  /**
   * Convert a set of strings which should contain long expressions into a set of longs.
   */
  public static Set<Long> asLongs(final Set<String> numbers) {
    // Unparsable entries are dropped silently, and equal values collapse, e.g. {"1", "x", "01"}
    // becomes {1}.
    final Set<Long> longs = new HashSet<>(numbers.size());
    for (final String str : numbers) {
      try {
        longs.add(Long.valueOf(str));
      }
      catch (final NumberFormatException ignored) {}
    }
    return longs;
  }

  public static <T> T coalesce(final T a, final T b) {
    // Returns b whenever a is null, even if b is null too.
    return (a != null) ? a : b;
  }

  // Unchecked cast of the map value to the type the caller expects
  public static <T> T coerciveGet(final Map<String, ?> map, final String key) {
    return (T) map.get(key);
  }

  public static <T extends Enum<T>> EnumSet<T> copyOfEnumSet(Class<T> clazz, Collection<T> coll) {
    // EnumSet.copyOf cannot infer the enum type from an empty plain collection, so the empty case
    // uses the class explicitly.
    return (coll == null || coll.isEmpty()) ? EnumSet.noneOf(clazz) : EnumSet.copyOf(coll);
  }
}
